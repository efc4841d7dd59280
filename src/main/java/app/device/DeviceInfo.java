/*
 * Reads the device's model and brand from the build fields, giving "" instead of null, and whether
 * the app may post notifications.
 */
package app.device;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
