/*
 * Groups five status identifiers as compile-time string constants for tracking.
 */
package app.tracking

object StatusKeys {
    const val STATUS_A = ""
    const val STATUS_B = ""
    const val STATUS_C = ""
    const val STATUS_D = ""
    const val STATUS_E = ""
}
