/*
 * Keeps an authorization token and its expiry time in a private preferences file. When that file
 * holds no token, it falls back to a token saved in a separate global preferences file. getToken
 * returns the value with its bearer prefix and getRawToken returns it without. The save methods
 * write with apply, so the value is readable at once and reaches disk in the background.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class AppTokenStore {

    private static final String TOKEN_PREFS = "app_token_sp";
    private static final String KEY_TOKEN = "app_token_key";
    private static final String KEY_EXP_TIME = "app_token_exp_time";

    private static SharedPreferences getGlobalPrefs() {
        return AppHolder.appContext.getApplicationContext().getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
    }

    /**
     * The primary store wins when it is non-empty. Otherwise a global token "abc" comes back as
     * "Bearer abc", and with both stores empty the result is "".
     */
    public static String getToken(){
        String token = AppHolder.appContext.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
        if(token.isEmpty()){
            String save_token = getGlobalPrefs().getString("SAVE_TOKEN", "");
            if(!save_token.isEmpty()) token = "Bearer "+ save_token;
        }
        return token;
    }

    /**
     * Returns 0 when no expiry has been saved.
     */
    public static long getTokenExpireTime(){
        return AppHolder.appContext.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).getLong(KEY_EXP_TIME, 0);
    }

    /**
     * For a primary value "Bearer abc", indexOf gives 0 and substring(7) yields "abc". The global
     * fallback is returned as stored, with no prefix to strip.
     */
    public static String getRawToken(){
        String token = AppHolder.appContext.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
        if(token.isEmpty()) return getGlobalPrefs().getString("SAVE_TOKEN", "");
        else return token.substring(token.indexOf("Bearer ")+7);
    }

    /**
     * Stored exactly as given: getToken hands it back unchanged, while getRawToken expects it to
     * contain "Bearer ".
     */
    public static void saveToken(String token){
        AppHolder.appContext.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static void saveTokenExpireTime(long expTime){
        AppHolder.appContext.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_EXP_TIME, expTime).apply();
    }
}
