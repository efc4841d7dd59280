package util

import android.os.SystemClock

/** Click throttle: throttle.check(ms) is true when at least ms have passed since the last click let through. */
class ClickThrottle {
    private var last = 0L

    @Synchronized
    fun check(ms: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < ms) return false
        last = now
        return true
    }

    companion object {
        val throttle = ClickThrottle()
    }
}
