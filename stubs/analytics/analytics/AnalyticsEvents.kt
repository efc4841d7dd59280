/*
 * Stand-in for the analytics SDKs the app reports to (event reporters, page trackers, stats).
 * Every stand-in in this folder hands its event here: it is kept in a list (for tests) and logged.
 */
package analytics

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/** One reported event: which reporter got it, its name, sub-name and parameters. */
data class AnalyticsEvent(val reporter: String, val name: String, val subName: String, val params: List<String?>)

object AnalyticsEvents {
    /** Every event reported since start (or the last [clear]), in order. */
    @JvmField
    val events = CopyOnWriteArrayList<AnalyticsEvent>()

    @JvmStatic
    fun add(reporter: String, name: String, subName: String, params: List<String?>) {
        val event = AnalyticsEvent(reporter, name, subName, params.toList())
        events.add(event)
        runCatching { Log.d("Analytics", "$reporter en=$name,subEn=$subName,params=$params") }
    }

    @JvmStatic
    fun clear() = events.clear()
}
