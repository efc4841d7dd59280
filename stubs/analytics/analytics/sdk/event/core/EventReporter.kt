/* Stand-in for the analytics SDK's event reporter (analytics.sdk.event.core): keeps and logs each event through analytics.AnalyticsEvents. */
package analytics.sdk.event.core

import analytics.AnalyticsEvents

object EventReporter {
    fun reportEvent(eventName: String, subEventName: String, params: List<String?>) =
        AnalyticsEvents.add("EventReporter", eventName, subEventName, params)

    /** An event of the "on" kind. */
    fun reportOnEvent(subEventName: String, params: List<String>) =
        AnalyticsEvents.add("EventReporter", "on", subEventName, params)

    fun reportEventArray(eventName: String, subEventName: String, params: List<String>) =
        AnalyticsEvents.add("EventReporter", eventName, subEventName, params)
}
