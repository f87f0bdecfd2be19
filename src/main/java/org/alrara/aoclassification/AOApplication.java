/*
 * Sets up the ActiveAndroid database once, when the application process is created.
 */
package org.alrara.aoclassification;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;

public class AOApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ActiveAndroid.initialize(this);
        // Must follow initialize; the result says whether WAL mode was really switched on.
        boolean writeAheadLoggingEnabled = ActiveAndroid.getDatabase().enableWriteAheadLogging();
        Log.d("AOApplication", "write ahead logging " + writeAheadLoggingEnabled);
    }
}
