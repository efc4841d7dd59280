/*
 * Supplies the event names that EventTracker's shortcut methods report under.
 */
package app.tracking

object EventKeys {
    const val EVENT_A = ""
    const val EVENT_B = ""
    const val EVENT_C = ""
    const val EVENT_D = ""
    const val EVENT_E = ""
}
