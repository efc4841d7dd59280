package logging

import android.util.Log

/** Tagged logging of the mine module: `Logger.tag("X").d("..")`, `.e(throwable)`. */
object Logger {
    fun tag(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        fun d(msg: String?) {
            Log.d(tag, msg ?: "null")
        }

        fun e(t: Throwable) {
            Log.e(tag, t.message, t)
        }
    }
}
