/*
 * Groups eight page identifiers as compile-time string constants for tracking.
 */
package app.tracking

object PageKeys {
    const val PAGE_A = ""
    const val PAGE_B = ""
    const val PAGE_C = ""
    const val PAGE_D = ""
    const val PAGE_E = ""
    const val PAGE_F = ""
    const val PAGE_G = ""
    const val PAGE_H = ""
}
