package configs

import android.content.Context

/**
 * The user's login token, kept in the app's SharedPreferences under "SAVE_TOKEN" (where
 * app.device.AppTokenStore also looks). The HTTP client sends [getToken] as the Authorization header.
 */
object TokenHelper {
    const val KEY = "SAVE_TOKEN"

    /** "Bearer <token>", or "" when no token is saved. */
    fun getToken(context: Context): String {
        val token = getTokenWithoutBearer(context)
        return if (token.isEmpty()) "" else "Bearer $token"
    }

    /** The bare token, or "". */
    fun getTokenWithoutBearer(context: Context): String = spOf(context).getString(KEY, "") ?: ""

    /** Saves the token the server gave the user ("" or null removes it). */
    fun saveToken(context: Context, token: String?) {
        spOf(context).edit().putString(KEY, token?.removePrefix("Bearer ") ?: "").apply()
    }
}
