/* Stand-in for the device-stats reporter DeviceRepository calls (app.device.StatsReporter): keeps and logs each report through analytics.AnalyticsEvents. */
package app.device

import analytics.AnalyticsEvents

object StatsReporter {
    @JvmStatic
    fun report(en: String, subEn: String, params: List<String>) =
        AnalyticsEvents.add("StatsReporter", en, subEn, params)
}
