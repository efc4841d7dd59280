/*
 * Groups flow identifiers as compile-time string constants for tracking.
 */
package app.tracking

object FlowKeys {
    const val FLOW_A = ""
    const val FLOW_B = ""
    const val FLOW_C = ""
}
