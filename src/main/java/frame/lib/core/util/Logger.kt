/*
 * Writes debug messages to Android's log under a caller-given tag.
 */
package frame.lib.core.util

import android.util.Log

object Logger {
    val tag: String = "FrameLib"

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
