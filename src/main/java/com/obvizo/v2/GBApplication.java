package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.obvizo.v2.data.stats.StatsManager;

/**
 * The app's Application. It keeps the application context for the code that has no other
 * (CommonConstants' static fields read resources through it), and the credentials that
 * DataManager gets from the token.
 */
public class GBApplication extends Application {
    private static final String TAG = GBApplication.class.getSimpleName();

    private static Context sContext = null;

    /** Login and password decrypted from the backend's token; null when none. */
    public static String httpLogin = null;
    public static String httpPassword = null;

    public static StatsManager mStatsManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: anything below may load CommonConstants, which reads resources through it.
        sContext = getApplicationContext();
        mStatsManager = StatsManager.getInstance();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Resources getAppResources() {
        return sContext.getResources();
    }
}
