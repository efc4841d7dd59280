package health.review.assistant.model

/** One day of the week strip: weekday label ("一".."日"), day of month, and whether it is today. */
class DateItem(val weekDay: String, val dayOfMonth: Int, val isToday: Boolean)
