package com.obvizo.v2.data.stats;

import android.content.Context;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

/**
 * Keeps the push device token and records the app's events. No analytics service is used here:
 * an event is only written to the log.
 */
public class StatsManager {
    private static final String TAG = StatsManager.class.getSimpleName();

    private static final String DEVICE_TOKEN_KEY = "deviceToken";

    private static StatsManager instance = null;

    private StatsManager() {
    }

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    /**
     * Stores the push registration id ("" when unregistered or on error) in the stat preferences.
     */
    public void setDeviceToken(String token) {
        GBApplication.getAppContext()
                .getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(DEVICE_TOKEN_KEY, token).apply();
        GBLog.d(TAG, "Device token set to " + token);
    }

    public void trackEvent(String category, String action, String label) {
        GBLog.i(TAG, "Event " + category + " / " + action + " / " + label);
    }
}
