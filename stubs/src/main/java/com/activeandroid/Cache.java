package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for ActiveAndroid (not served by any registry): holds the application context and the
 * database that ActiveAndroid.initialize opened.
 */
public final class Cache {

    static Context context;
    static SQLiteDatabase database;

    private Cache() {
    }

    public static Context getContext() {
        return context;
    }

    static SQLiteDatabase openDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return database;
    }
}
