package selviria.device.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's states: "state" from the channel query (1 = keep polling for a channel) and the
 * start-app state from startAppState (1 = keep reporting app starts). Both are 1 until the server says otherwise.
 */
public class StateModel {

    private static final String PREFS = "device_state_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isChannelUpdate(Context context) {
        return prefs(context).getInt("channel_state", 1) == 1;
    }

    public static void saveState(Context context, int state) {
        prefs(context).edit().putInt("channel_state", state).apply();
    }

    public static boolean isGetStartApp(Context context) {
        return prefs(context).getInt("start_app_state", 1) == 1;
    }

    public static void startAppSaveState(Context context, int state) {
        prefs(context).edit().putInt("start_app_state", state).apply();
    }
}
