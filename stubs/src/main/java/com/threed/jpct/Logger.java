// Plain stand-in for jPCT-AE's logger: writes to the Android log (jPCT-AE is not served by a registry).
package com.threed.jpct;

import android.util.Log;

public class Logger {
    private static final String TAG = "jPCT-AE";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
