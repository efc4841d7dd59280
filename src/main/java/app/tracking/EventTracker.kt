/*
 * Sends analytics events to EventReporter. Most shortcuts fix the event name to EventKeys.EVENT_A,
 * EVENT_C or EVENT_D and pass through trackWithParams or straight to sendEvent. sendEvent writes a
 * TrackingLogger line and then reports. sendEventWithParams and sendEventArray call other
 * EventReporter entry points instead.
 */
package app.tracking

import analytics.sdk.event.core.EventReporter

object EventTracker {
    fun trackWithParams(
        eventName: String,
        subEventName: String,
        param1: String? = null,
        param2: String? = null
    ) {
        // This always sends a two-element list, so params that are left out arrive as nulls; for
        // example, trackSimple("x") sends [null, null].
        sendEvent(eventName, subEventName, listOf(param1, param2))
    }

    fun sendEvent(eventName: String, subEventName: String, params: List<String?>) {
        TrackingLogger.log("$eventName,subEn=$subEventName,params=$params")
        EventReporter.reportEvent(eventName, subEventName, params)
    }

    fun sendEventWithParams(subEventName: String, params: List<String>) {
        // The log line uses a literal "en=on" because reportOnEvent takes no event name.
        TrackingLogger.log("en=on,subEn=$subEventName,params=$params")
        EventReporter.reportOnEvent(subEventName, params)
    }

    fun trackSimple(subEventName: String) {
        trackWithParams(EventKeys.EVENT_A, subEventName)
    }

    fun trackWithVarargs(subEventName: String, vararg params: String) {
        sendEvent(EventKeys.EVENT_A, subEventName, params.toList())
    }

    fun trackWithVarargsAlt(subEventName: String, vararg params: String) {
        sendEvent(EventKeys.EVENT_D, subEventName, params.toList())
    }

    fun trackWithVarargsExtra(subEventName: String, vararg params: String) {
        sendEvent(EventKeys.EVENT_C, subEventName, params.toList())
    }

    fun trackSimpleAlt(subEventName: String) {
        trackWithParams(EventKeys.EVENT_D, subEventName)
    }

    fun trackWithParam(subEventName: String, param1: String) {
        trackWithParams(EventKeys.EVENT_A, subEventName, param1)
    }

    fun trackSimpleExtra(subEventName: String) {
        trackWithParams(EventKeys.EVENT_C, subEventName)
    }

    /**
     * Acts the same as trackWithVarargsAlt.
     */
    fun trackParams(subEventName: String, vararg params: String) {
        sendEvent(EventKeys.EVENT_D, subEventName, params.toList())
    }

    fun trackWithOptionalParam(subEventName: String, param1: String, param2: String? = null) {
        trackWithParams(EventKeys.EVENT_A, subEventName, param1, param2)
    }

    fun sendEventArray(eventName: String, subEventName: String, vararg params: String) {
        // Unlike sendEvent, this writes no TrackingLogger line.
        EventReporter.reportEventArray(eventName, subEventName, params.toList())
    }

    fun trackWithSingleParam(subEventName: String, param1: String) {
        trackWithParams(EventKeys.EVENT_D, subEventName, param1)
    }

    /**
     * Acts the same as trackWithVarargs.
     */
    fun trackParamsAlt(subEventName: String, vararg params: String) {
        sendEvent(EventKeys.EVENT_A, subEventName, params.toList())
    }
}
