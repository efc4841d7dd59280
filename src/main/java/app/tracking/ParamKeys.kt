/*
 * Groups parameter identifiers as compile-time string constants for tracking.
 */
package app.tracking

object ParamKeys {
    const val PARAM_A = ""
    const val PARAM_B = ""
    const val PARAM_C = ""
}
