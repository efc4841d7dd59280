/* Stand-in for the pay kit's logger (pay.util.PayLog): keeps and logs each line through analytics.AnalyticsEvents. */
package pay.util

import analytics.AnalyticsEvents

object PayLog {
    fun log(msg: String) = AnalyticsEvents.add("PayLog", "pay_log", "", listOf(msg))
}
