/*
 * Groups button identifiers as compile-time string constants for tracking.
 */
package app.tracking

object ButtonKeys {
    const val BUTTON_A = ""
    const val BUTTON_B = ""
    const val BUTTON_C = ""
    const val BUTTON_D = ""
}
