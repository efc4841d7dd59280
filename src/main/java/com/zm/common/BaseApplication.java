package com.zm.common;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the framework: keeps the running Application reachable as
 * {@code BaseApplication.app} / {@code BaseApplication.getApp()}.
 */
public class BaseApplication extends Application {

    /** The running application; set as soon as the application is attached. */
    public static Application app;

    public static Application getApp() {
        return app;
    }

    /** The package name of the running application. */
    public static String getApplicationId() {
        return app.getPackageName();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        app = this;
    }

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
    }
}
