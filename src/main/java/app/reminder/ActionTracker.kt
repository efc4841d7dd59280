package app.reminder

object ActionTracker {
    fun recordAction(action: String, params: List<String>) {
    }

    fun recordCategory(category: String, params: List<String>, tag: String = "") {
    }
}
