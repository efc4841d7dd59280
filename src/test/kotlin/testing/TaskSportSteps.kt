package testing

import android.content.ContentValues
import android.net.Uri
import calendarprovider.CalendarStandInProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Steps of the task and reminder tests. */
object TaskSportSteps {
    /** The stand-in system calendar, holding one calendar with an event of each of [titles] (start 1000). */
    fun calendar(vararg titles: String): CalendarStandInProvider {
        val calendar = Robolectric.setupContentProvider(CalendarStandInProvider::class.java, "com.android.calendar")
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        resolver.insert(Uri.parse("content://com.android.calendar/calendars?caller_is_syncadapter=true&account_name=a&account_type=b"),
            ContentValues().apply { put("name", "a") })
        titles.forEach {
            resolver.insert(Uri.parse("content://com.android.calendar/events"), ContentValues().apply {
                put("calendar_id", 1L); put("title", it); put("dtstart", 1000L); put("dtend", 61000L); put("eventTimezone", "UTC")
            })
        }
        return calendar
    }
}
