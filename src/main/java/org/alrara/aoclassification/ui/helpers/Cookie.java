/*
 * Stores and reads one long timestamp per id in the app-private shared preferences file "cookies",
 * keyed by the id string.
 */
package org.alrara.aoclassification.ui.helpers;

import android.content.Context;

class Cookie {
    static final long INVALID_TIMESTAMP = -1L;

    private static final String PREFERENCES_FILE_KEY = "cookies";

    private final String id;
    private final Context context;

    Cookie(Context context, String id) {
        this.id = id;
        // Keeps the application context rather than the one passed in, so a cookie does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    void write(long timestamp){
        context.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE).edit().putLong(id, timestamp).apply();
    }

    long read(){
        // Gives INVALID_TIMESTAMP (-1) when nothing has been written for this id.
        return context.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE).getLong(id, INVALID_TIMESTAMP);
    }

    public String getId() {
        return id;
    }
}
