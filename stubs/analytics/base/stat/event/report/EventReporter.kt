/* Stand-in for the stats SDK's event reporter used by the pay kit (base.stat.event.report): keeps and logs each event through analytics.AnalyticsEvents. */
package base.stat.event.report

import analytics.AnalyticsEvents

object EventReporter {
    fun report(en: String, subEn: String, params: List<String>) =
        AnalyticsEvents.add("StatEventReporter", en, subEn, params)
}
