/* Stand-in for the data-report SDK (helpers.DataReportHelper): keeps and logs each event through analytics.AnalyticsEvents. */
package helpers

import analytics.AnalyticsEvents

object DataReportHelper {
    /** Event [id] with its parameters as "key=value". */
    fun report(id: String, params: Map<String, String>) =
        AnalyticsEvents.add("DataReportHelper", id, "", params.map { (k, v) -> "$k=$v" })

    /** Event [name]/[subName] with up to two values. */
    fun track(name: String, subName: String, value1: String? = null, value2: String? = null) =
        AnalyticsEvents.add("DataReportHelper", name, subName, listOfNotNull(value1, value2))
}
