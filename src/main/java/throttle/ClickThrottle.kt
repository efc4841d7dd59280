package throttle

import android.os.SystemClock

/** Click throttle: throttle(ms) is true when at least ms have passed since the last call that was let through. */
object ClickThrottle {
    private var last = 0L

    @Synchronized
    fun throttle(ms: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < ms) return false
        last = now
        return true
    }
}
