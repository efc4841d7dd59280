/*
 * Holds the API name as a compile-time string constant.
 */
package app.tracking

object ApiConstants {
    const val API_NAME = "api"
}
