package com.activeandroid.util;

/**
 * Stand-in for ActiveAndroid (not served by any registry): its logger, passing on to
 * android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static int d(String tag, String message) {
        return android.util.Log.d(tag, message);
    }

    public static int e(String tag, String message) {
        return android.util.Log.e(tag, message);
    }
}
