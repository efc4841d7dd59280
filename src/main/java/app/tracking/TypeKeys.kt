/*
 * Holds a single type identifier as a compile-time string constant.
 */
package app.tracking

object TypeKeys {
    const val TYPE_A = ""
}
