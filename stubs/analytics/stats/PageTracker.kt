/* Stand-in for the stats SDK's page tracker (stats.PageTracker): keeps and logs each page event through analytics.AnalyticsEvents. */
package stats

import analytics.AnalyticsEvents

object PageTracker {
    fun pageStart(page: String) = AnalyticsEvents.add("stats.PageTracker", "page", "start", listOf(page))

    fun pageEnd(page: String) = AnalyticsEvents.add("stats.PageTracker", "page", "end", listOf(page))
}
