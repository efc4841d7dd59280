package throttle

/** Click throttle: throttle(ms) is true when at least ms have passed since the last call that was let through. */
object ClickThrottle {
    private val clicks = util.ClickThrottle()

    fun throttle(ms: Int): Boolean = clicks.check(ms)
}
