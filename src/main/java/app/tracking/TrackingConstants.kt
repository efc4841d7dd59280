/*
 * Holds two shared string constants for tracking code to reference.
 */
package app.tracking

object TrackingConstants {
    const val EMPTY_A = ""
    const val EMPTY_B = ""
}
