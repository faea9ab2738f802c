package com.obvizo.v2.utils;

import android.util.Log;

/**
 * The app's logging, on android.util.Log. A null tag is logged as "GB".
 */
public class GBLog {

    private static final String DEFAULT_TAG = "GB";

    private static String tag(String tag) {
        return tag != null ? tag : DEFAULT_TAG;
    }

    public static void v(String tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), msg, t);
    }

    /**
     * A message that must stand out: logged at warn level with a "!!! " prefix.
     */
    public static void important(String tag, String msg) {
        Log.w(tag(tag), "!!! " + msg);
    }
}
