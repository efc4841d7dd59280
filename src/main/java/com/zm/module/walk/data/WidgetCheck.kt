package com.zm.module.walk.data

/** The server's answer to the desktop-widget check: is_check "1" asks for the widget prompt. */
data class WidgetCheck(val is_check: String? = null)
