/*
 * Groups action identifiers as compile-time string constants for tracking code.
 */
package app.tracking

object ActionKeys {
    const val ACTION_A = ""
    const val ACTION_B = ""
    const val ACTION_C = ""
    const val ACTION_D = ""
    const val ACTION_E = ""
    const val ACTION_F = ""
    const val ACTION_G = ""
}
