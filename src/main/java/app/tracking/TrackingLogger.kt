/*
 * Records log messages as AnalyticsEvents entries under the source "TrackingLogger", with an empty
 * parameter list.
 */
package app.tracking

import analytics.AnalyticsEvents

object TrackingLogger {
    const val DEFAULT_TAG = ""

    fun log(msg: String, tag: String = DEFAULT_TAG) {
        AnalyticsEvents.add("TrackingLogger", tag, msg, emptyList())
    }
}
