package helper.app.android.base

import android.content.Context
import android.content.SharedPreferences
import configs.spOf

/** Reads the app's preferences (the same store as Kue's getSp, Prefs and Constants) by the type of the default. */
object SpUtils {
    internal fun sp(ctx: Context): SharedPreferences = spOf(ctx)

    @JvmStatic
    fun get(ctx: Context, key: String, def: Any): Any {
        val sp = sp(ctx)
        return when (def) {
            is String -> sp.getString(key, def) ?: def
            is Int -> sp.getInt(key, def)
            is Long -> sp.getLong(key, def)
            is Boolean -> sp.getBoolean(key, def)
            is Float -> sp.getFloat(key, def)
            else -> def
        }
    }
}
