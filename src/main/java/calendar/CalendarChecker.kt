package calendar

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the calendar can be used: one key per calendar permission (read, write), enabled when granted. */
object CalendarChecker {
    fun firstCalendarKey(): String = Manifest.permission.READ_CALENDAR

    fun secondCalendarKey(): String = Manifest.permission.WRITE_CALENDAR

    fun isEnabled(activity: Activity, key: String): Boolean =
        ContextCompat.checkSelfPermission(activity, key) == PackageManager.PERMISSION_GRANTED
}
