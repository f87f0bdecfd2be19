package com.activeandroid.app;

/**
 * Stand-in for ActiveAndroid (not served by any registry): the application base class. The app
 * opens the database itself with ActiveAndroid.initialize in its onCreate.
 */
public class Application extends android.app.Application {
}
