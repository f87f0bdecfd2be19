package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Stand-in for ActiveAndroid (not served by any registry): an application that opens the
 * database when it is created.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
