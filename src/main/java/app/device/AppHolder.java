package app.device;

import android.annotation.SuppressLint;
import android.content.Context;

/** Holds the application context and the app id/channel the device part was started with. */
public class AppHolder {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static String appId = "";
    public static String appChannel = "";

    public static void init(Context c, String id, String channel) {
        appContext = c.getApplicationContext();
        appId = id == null ? "" : id;
        appChannel = channel == null ? "" : channel;
    }
}
