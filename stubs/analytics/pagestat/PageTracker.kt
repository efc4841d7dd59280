/* Stand-in for the page-statistics SDK (pagestat.PageTracker): keeps and logs each page event through analytics.AnalyticsEvents. */
package pagestat

import analytics.AnalyticsEvents

object PageTracker {
    fun pageShown(page: String) = AnalyticsEvents.add("pagestat.PageTracker", "page", "shown", listOf(page))

    fun pageHidden(page: String) = AnalyticsEvents.add("pagestat.PageTracker", "page", "hidden", listOf(page))
}
