/*
 * Forwards action and category records to AnalyticsEvents under the source name "ActionTracker";
 * recordAction always sends an empty tag.
 */
package app.reminder

import analytics.AnalyticsEvents

object ActionTracker {
    fun recordAction(action: String, params: List<String>) {
        AnalyticsEvents.add("ActionTracker", action, "", params)
    }

    fun recordCategory(category: String, params: List<String>, tag: String = "") {
        AnalyticsEvents.add("ActionTracker", category, tag, params)
    }
}
