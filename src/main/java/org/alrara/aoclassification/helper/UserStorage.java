/*
 * Keeps small per-user values in the app's default SharedPreferences, one key per value. Each
 * value has a load and a store method: sync times and the token are strings that read as null
 * until stored; the preload and syncing flags read as false; the ids to select after a sync read
 * as 0. Every store uses apply(), so the new value can be read at once while the disk write
 * finishes in the background.
 */
package org.alrara.aoclassification.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserStorage {

    /**
     * These strings are the keys stored on the device; renaming one makes the value saved under
     * the old key unreadable.
     */
    private static final String PREF_CLASSIFICATION_SYNC_TIME = "classificationSyncTime";
    private static final String PREF_QUALIFICATIONS_SYNC_TIME = "qualificationsSyncTime";
    private static final String PREF_UNIVERSALMODIFIERS_SYNC_TIME = "universalModifiersSyncTime";
    private static final String PREF_IMPRINT_SYNC_TIME = "imprintSyncTime";
    private static final String PREF_INFOBLOCK_SYNC_TIME = "infoBlockSyncTime";
    private static final String PREF_INFOENTRY_SYNC_TIME = "infoEntrySyncTime";
    private static final String PREF_PRELOADED_DATA_LOADED = "preloadedDataLoaded";
    private static final String PREF_SYNCING = "syncing";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_CLASSIFICATION_TO_SELECT_AFTER_SYNC = "classificationToSelectAfterSync";
    private static final String PREF_INFO_ENTRY_TO_SELECT_AFTER_SYNC = "infoEntryToSelectAfterSync";
    /**
     * Used only to look up the default preferences on each call.
     */
    private final Context context;

    public UserStorage(final Context context) {
        this.context = context;
    }

    /**
     * Null means no classification sync time has been stored yet, neither by the preload nor by
     * any other caller.
     */
    public String loadClassificationSyncTime() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_CLASSIFICATION_SYNC_TIME, null);
    }

    /**
     * Passing null removes the key, so the next load returns null again.
     */
    public void storeClassificationSyncTime(final String classificationSyncTime) {
        getPreferences()
                .edit()
                .putString(PREF_CLASSIFICATION_SYNC_TIME, classificationSyncTime)
                .apply();
    }

    public String loadQualificationsSyncTime() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_QUALIFICATIONS_SYNC_TIME, null);
    }

    public void storeQualificationsSyncTime(final String qualificationsSyncTime) {
        getPreferences()
                .edit()
                .putString(PREF_QUALIFICATIONS_SYNC_TIME, qualificationsSyncTime)
                .apply();
    }

    public String loadUniversalModifiersSyncTime() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_UNIVERSALMODIFIERS_SYNC_TIME, null);
    }

    public void storeUniversalModifiersSyncTime(final String universalModifiersSyncTime) {
        getPreferences()
                .edit()
                .putString(PREF_UNIVERSALMODIFIERS_SYNC_TIME, universalModifiersSyncTime)
                .apply();
    }


    public String loadImprintSyncTime() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_IMPRINT_SYNC_TIME, null);
    }

    public void storeImprintSyncTime(final String imprintSyncTime) {
        getPreferences()
                .edit()
                .putString(PREF_IMPRINT_SYNC_TIME, imprintSyncTime)
                .apply();
    }

    public String loadInfoBlockSyncTime() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_INFOBLOCK_SYNC_TIME, null);
    }

    public void storeInfoBlockSyncTime(final String infoBlockSyncTime) {
        getPreferences()
                .edit()
                .putString(PREF_INFOBLOCK_SYNC_TIME, infoBlockSyncTime)
                .apply();
    }

    public String loadInfoEntrySyncTime() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_INFOENTRY_SYNC_TIME, null);
    }

    public void storeInfoEntrySyncTime(final String infoEntrySyncTime) {
        getPreferences()
                .edit()
                .putString(PREF_INFOENTRY_SYNC_TIME, infoEntrySyncTime)
                .apply();
    }

    /**
     * Package-private; it stays false until LoadPreloadedData has finished one full preload.
     */
    boolean loadPreloadedDataLoaded() {
        SharedPreferences prefs = getPreferences();

        return prefs.getBoolean(PREF_PRELOADED_DATA_LOADED, false);
    }

    /**
     * Only ever writes true; no method here sets the flag back to false.
     */
    void storePreloadedDataLoaded() {
        getPreferences()
                .edit()
                .putBoolean(PREF_PRELOADED_DATA_LOADED, true)
                .apply();
    }

    /**
     * False when nothing has been stored, so a fresh install reads as not syncing.
     */
    public boolean loadSyncing() {
        SharedPreferences prefs = getPreferences();

        return prefs.getBoolean(PREF_SYNCING, false);
    }

    public void storeSyncing(final boolean syncing) {
        getPreferences()
                .edit()
                .putBoolean(PREF_SYNCING, syncing)
                .apply();
    }

    /**
     * Null until FirebaseTokenService has received a token.
     */
    public String loadToken() {
        SharedPreferences prefs = getPreferences();

        return prefs.getString(PREF_TOKEN, null);
    }

    /**
     * Package-private, so only code in this package, such as FirebaseTokenService, can set the
     * token.
     */
    void storeToken(final String token) {
        getPreferences()
                .edit()
                .putString(PREF_TOKEN, token)
                .apply();
    }

    /**
     * The long is boxed, so the result is never null; 0 is returned when no id has been stored.
     */
    public Long classificationIdToSelectAfterSync() {
        SharedPreferences prefs = getPreferences();

        return prefs.getLong(PREF_CLASSIFICATION_TO_SELECT_AFTER_SYNC, 0L);
    }

    /**
     * Storing 0 makes the value look the same as a missing one to
     * classificationIdToSelectAfterSync.
     */
    public void storeClassificationIdToSelectAfterSync(final long classificationId) {
        getPreferences()
                .edit()
                .putLong(PREF_CLASSIFICATION_TO_SELECT_AFTER_SYNC, classificationId)
                .apply();
    }

    /**
     * Like classificationIdToSelectAfterSync, it returns 0 when nothing has been stored.
     */
    public Long infoEntryIdToSelectAfterSync() {
        SharedPreferences prefs = getPreferences();

        return prefs.getLong(PREF_INFO_ENTRY_TO_SELECT_AFTER_SYNC, 0L);
    }

    public void storeInfoEntryIdToSelectAfterSync(final long infoEntryId) {
        getPreferences()
                .edit()
                .putLong(PREF_INFO_ENTRY_TO_SELECT_AFTER_SYNC, infoEntryId)
                .apply();
    }

    /**
     * Fetched again on each call instead of kept in a field.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.context);
    }
}
