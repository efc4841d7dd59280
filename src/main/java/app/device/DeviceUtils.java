/*
 * Gathers device values: build fields, screen size, Wi-Fi, telephony and network identifiers, root
 * hints, plus the qid, channel and install id kept in the device_info_sp preferences. The
 * preference, screen, Wi-Fi and telephony readers take their context from AppHolder, so
 * AppHolder.init must run before them. The identifier readers turn a null or refused value into ""
 * rather than null.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/** Device values read from Android, and the qid/channel the server gave, kept in SharedPreferences. */
public class DeviceUtils {

    private static final String PREFS = "device_info_sp";
    private static final String KEY_QID = "qid";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Null until AppHolder.init has run; readers that use it outside a try block then fail with a
     * NullPointerException.
     */
    private static Context ctx() {
        return AppHolder.appContext;
    }

    private static SharedPreferences prefs() {
        return ctx().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Gives "" until saveQid has stored one; MyApplication.init starts the device registration
     * when it sees "".
     */
    public static String getQid() {
        return prefs().getString(KEY_QID, "");
    }

    public static void saveQid(String qid) {
        prefs().edit().putString(KEY_QID, qid).apply();
    }

    /** The channel the server assigned; before that, the channel the app was built with. */
    public static String getChannel() {
        // A saved value, even "", wins over the build channel; with nothing saved and a null build
        // channel the answer is "".
        return prefs().getString(KEY_CHANNEL, AppHolder.appChannel == null ? "" : AppHolder.appChannel);
    }

    public static void saveChannel(String channel) {
        prefs().edit().putString(KEY_CHANNEL, channel).apply();
    }

    private static DisplayMetrics metrics() {
        return ctx().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static String getWifiEssid() {
        try {
            WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // UNKNOWN_SSID is the system's placeholder when the network name can't be read, so it
            // is reported as "".
            if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
            // The system returns a readable name wrapped in quotes, so "Home" with its quotes
            // becomes Home.
            return ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Needs READ_PHONE_STATE (and is refused to apps from Android 10 on): "" when not given. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager tm = telephony();
            // getImei from API 26 on, the older getDeviceId below it; a SecurityException from a
            // missing permission lands in the catch.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImeiBySlot(int slot) {
        try {
            // getImei(slot) exists only from API 26; slot is the SIM slot index, e.g. 0 or 1 on a
            // dual-SIM phone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return "";
            String imei = telephony().getImei(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
        for (String p : paths) {
            // The first su path found ends the check; only when none exists do the build tags
            // decide.
            if (new File(p).exists()) return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isPhone() {
        TelephonyManager tm = telephony();
        // No telephony service counts as not a phone, as does PHONE_TYPE_NONE on a device without
        // a radio.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static String getCpu() {
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** An id built from the build fields only (no permission needed). */
    public static String getPseudoUniqueId() {
        // After "35", each of the six build fields adds the last digit of its length: a BOARD of 7
        // characters adds 7, a MODEL of 12 adds 2.
        String dev = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        // The UUID's high half is the hash of that digit string and its low half the hash of the
        // fingerprint, so the same build fields always give the same id.
        return new UUID(dev.hashCode(), (Build.FINGERPRINT == null ? "" : Build.FINGERPRINT).hashCode()).toString();
    }

    public static String getSupportedAbis() {
        // E.g. "arm64-v8a,armeabi-v7a", in the system's order of preference.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getSimOperator() {
        TelephonyManager tm = telephony();
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The MAC of wlan0; "" when the system hides it. */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts; the first match returns, even when its
                // address is null.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two lower-case hex digits, read as unsigned: bytes 0x0A
                    // and 0xFF give "0a:ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Also the answer when no wlan0 exists or the interfaces can't be listed.
        return "";
    }

    /** An id of this install, made once and kept. */
    public static String getDeviceId() {
        // The first call makes a random UUID, drops its dashes to leave 32 hex digits and stores
        // it; later calls read that value back.
        String id = prefs().getString(KEY_DEVICE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
