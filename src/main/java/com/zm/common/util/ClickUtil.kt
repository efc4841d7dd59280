package com.zm.common.util

/**
 * Double-tap guard. isClickAllowed() answers whether this click may go ahead: true for a normal
 * click, false for a repeat within MIN_CLICK_DELAY_TIME of the previous click let through.
 */
object ClickUtil {
    private const val MIN_CLICK_DELAY_TIME = 500L
    private var lastClickTime = 0L

    @JvmStatic
    @Synchronized
    fun isClickAllowed(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) return false
        lastClickTime = now
        return true
    }
}
