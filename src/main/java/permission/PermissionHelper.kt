package permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Runtime-permission checks. */
object PermissionHelper {
    fun readCalendarPermission(): String = Manifest.permission.READ_CALENDAR

    fun writeCalendarPermission(): String = Manifest.permission.WRITE_CALENDAR

    fun hasPermission(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
