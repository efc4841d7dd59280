/*
 * Each tag() call builds a new Logger that writes debug or info lines under that tag.
 */
package com.zm.common.util

import android.util.Log

/** Logging by tag: `LogUtils.tag("X").d("..")`. */
object LogUtils {

    class Logger(private val tag: String) {
        fun d(msg: String?) {
            // A null message is logged as null.
            Log.d(tag, msg ?: "null")
        }

        fun i(msg: String?) {
            Log.i(tag, msg ?: "null")
        }
    }

    @JvmStatic
    fun tag(tag: String): Logger = Logger(tag)
}
