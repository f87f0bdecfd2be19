package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

/**
 * Stand-in for ActiveAndroid (not served by any registry), an ORM over android.database.sqlite.
 * initialize opens the database named by the manifest meta-data AA_DB_NAME (version
 * AA_DB_VERSION) and creates a table for each model class listed, comma-separated, in AA_MODELS.
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A second call for the same application does nothing.
        if (Cache.database != null && Cache.context == appContext) {
            return;
        }
        Bundle metaData;
        try {
            metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        String models = metaData.getString("AA_MODELS", "");

        SQLiteOpenHelper helper = new SQLiteOpenHelper(appContext, metaData.getString("AA_DB_NAME", "Application.db"),
                null, metaData.getInt("AA_DB_VERSION", 1)) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created below with IF NOT EXISTS on every start.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String name : models.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                Class<?> type = Class.forName(name.trim(), true, appContext.getClassLoader());
                db.execSQL(TableInfo.of(type.asSubclass(Model.class)).createSql());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS lists an unknown class " + name, e);
            }
        }
        Cache.context = appContext;
        Cache.database = db;
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
