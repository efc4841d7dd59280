package com.zm.common.adapter

import android.view.View

/** A click on the list row at [position] showing [item]. */
interface OnItemClickListener<T> {
    fun onItemClick(item: T?, view: View, position: Int)
}
