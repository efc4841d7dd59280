package logging.core

import android.util.Log

/** Tagged logging: `Logger.tag("X").d("..")`. */
object Logger {
    @JvmStatic
    fun tag(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        fun d(msg: String?) { Log.d(tag, msg ?: "null") }
    }
}
