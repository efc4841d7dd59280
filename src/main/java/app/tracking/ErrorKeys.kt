/*
 * Groups error identifiers as compile-time string constants for tracking.
 */
package app.tracking

object ErrorKeys {
    const val ERROR_A = ""
    const val ERROR_B = ""
    const val ERROR_C = ""
}
