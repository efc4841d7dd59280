/* Stand-in for the activity-report SDK (datareport.ReportUtils): keeps and logs each report through analytics.AnalyticsEvents. */
package datareport

import analytics.AnalyticsEvents
import android.content.Context

object ReportUtils {
    /** The app was brought to the front. */
    fun reportAlive(context: Context) =
        AnalyticsEvents.add("ReportUtils", "alive", context.packageName ?: "", emptyList())

    /** The user is online on the main page. */
    fun reportOnline() = AnalyticsEvents.add("ReportUtils", "online", "", emptyList())
}
