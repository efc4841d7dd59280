package com.zm.common.ui

/** A pager adapter shown with an indicator: one indicator dot per real page, each with its icon. */
interface InfinitePagerAdapter {
    fun getIconResId(index: Int): Int
    fun getIndicatorCount(): Int
}
