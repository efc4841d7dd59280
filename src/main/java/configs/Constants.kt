package configs

import android.content.SharedPreferences
import android.provider.Settings
import com.zm.common.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App-wide values. Kotlin callers read them as `Constants.X` or import `configs.Constants.Companion.X`.
 * The device ids and the user values (UID, IS_TOURIST, SEX) are kept in the app's SharedPreferences
 * (see [getSp]), so they survive a restart; the user values are written when a user is saved.
 */
class Constants {
    companion object {
        private const val KEY_REVIEW_STATE = "dynamic_review_state"

        private val prefs: SharedPreferences get() = spOf(BaseApplication.app)

        /** The start flavour: true runs the Huawei-review ("king") start, false the normal start. */
        @JvmStatic
        var FLAVOR_IS_KING: Boolean = true

        /** false once MainApplication starts the app. */
        var normalApp: Boolean = true

        /** -1 until the first launch is recorded. */
        var TYPE: Int = -1
        var startApp: Boolean = false
        var intentKey: String = "none"
        var intentValue: String = ""
        var CITY_NAME: String = ""
        var LOCATION_LONLAT: String = ""

        /** Delay before the device start-up work runs, in ms. */
        const val STARTAPP_DELAY: Long = 3000L

        /** The app's version name. */
        val VERSION: String by lazy {
            runCatching {
                val app = BaseApplication.app
                app.packageManager.getPackageInfo(app.packageName, 0).versionName
            }.getOrNull() ?: "1.0.0"
        }

        val PACKAGE_NAME: String get() = BaseApplication.app.packageName

        /** The app's id at the server. */
        val APPID: String get() = PACKAGE_NAME

        /** The channel id ("qid"), as saved when the device registration answers; "" until then. */
        val QID: String get() = prefs.getString("qid", "") ?: ""

        val ANDROID_ID: String by lazy {
            runCatching { Settings.Secure.getString(BaseApplication.app.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull() ?: ""
        }

        /** The IMEI needs READ_PHONE_STATE, which the app does not hold: always "". */
        const val IMEI: String = ""

        /** A random id made once per install. */
        val UUID: String get() = storedId("uuid") { java.util.UUID.randomUUID().toString() }

        /** The device id the server knows this install by. */
        val UDI: String get() = storedId("udi") { (ANDROID_ID + UUID).let { md5(it) } }

        /** Id of the saved user ("" when there is none). */
        var UID: String
            get() = prefs.getString("uid", "") ?: ""
            set(value) = prefs.edit().putString("uid", value).apply()

        /** true while the saved user is a tourist (temporary account) or there is none. */
        var IS_TOURIST: Boolean
            get() = prefs.getBoolean("is_tourist", true)
            set(value) = prefs.edit().putBoolean("is_tourist", value).apply()

        /** 1 = male, anything else female/unknown. */
        var SEX: Int
            get() = prefs.getInt("sex", 0)
            set(value) = prefs.edit().putInt("sex", value).apply()

        /** The user's own invite code, "" when the user has none. */
        var INVITE_CODE: String
            get() = prefs.getString("invite_code", "") ?: ""
            set(value) = prefs.edit().putString("invite_code", value).apply()

        var WX_OPENID: String = ""
        var WX_ACCESS_TOKEN: String = ""
        var BIND_WX: String = ""
        var BIND_PHONE: String = ""

        @Volatile
        private var reviewState: Boolean? = null

        /** true while the app runs as the review version; saved by [saveReviewState]. */
        val DYNAMIC_REVIEW_STATE: Boolean
            get() = reviewState ?: prefs.getBoolean(KEY_REVIEW_STATE, false).also { reviewState = it }

        suspend fun saveReviewState(state: Boolean) {
            reviewState = state
            withContext(Dispatchers.IO) { prefs.edit().putBoolean(KEY_REVIEW_STATE, state).commit() }
        }

        suspend fun updateReviewStateToFalse() = saveReviewState(false)

        private fun storedId(key: String, make: () -> String): String = synchronized(this) {
            prefs.getString(key, null)?.takeIf { it.isNotEmpty() } ?: make().also { prefs.edit().putString(key, it).apply() }
        }

        private fun md5(s: String): String =
            java.security.MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
