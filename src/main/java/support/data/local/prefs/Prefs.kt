package support.data.local.prefs

import android.content.Context
import helper.app.android.base.SpUtils

/** Writes the app's preferences (the store SpUtils.get and Constants read). */
object Prefs {
    @JvmStatic
    fun save(ctx: Context, key: String, value: String) {
        SpUtils.sp(ctx).edit().putString(key, value).apply()
    }
}
