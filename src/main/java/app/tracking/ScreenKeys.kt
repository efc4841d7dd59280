/*
 * Groups screen identifiers as compile-time string constants for tracking.
 */
package app.tracking

object ScreenKeys {
    const val SCREEN_A = ""
    const val SCREEN_B = ""
    const val SCREEN_C = ""
}
