package selviria.device.model;

import android.content.Context;

/** Keeps the creation time the server gave the registered device. */
public class DeviceModel {

    private static final String PREFS = "device_model_sp";

    public static void saveCreateTime(Context context, String createTime) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("create_time", createTime).apply();
    }
}
