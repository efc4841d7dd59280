/*
 * Holds a single source identifier as a compile-time string constant.
 */
package app.tracking

object SourceKeys {
    const val SOURCE_A = ""
}
