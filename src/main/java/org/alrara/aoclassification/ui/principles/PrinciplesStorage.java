/*
 * Persists one pending info entry id in private shared preferences, so another screen can ask the
 * principles tab to open a given entry. A value of 0 means nothing is pending. apply updates the
 * in-memory value at once and writes to disk in the background.
 */
package org.alrara.aoclassification.ui.principles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to store the id of the principle item to show
 */
public class PrinciplesStorage {
    private static final String PREF_NAME_PRINCIPLES = "PrinciplesPref";
    private static final String PREF_KEY_PRINCIPLES = "principlesIdToShow";

    public static void storePrinciplesId(long infoId, Context context) {
        getPrinciplesPreferences(context).edit().putLong(PREF_KEY_PRINCIPLES, infoId).apply();
    }

    /**
     * Widens the primitive from getLong into a boxed Long and returns 0 when nothing was ever
     * stored.
     */
    public static Long getPrinciplesId(Context context) {
        return getPrinciplesPreferences(context).getLong(PREF_KEY_PRINCIPLES, 0);
    }

    private static SharedPreferences getPrinciplesPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME_PRINCIPLES, Context.MODE_PRIVATE);
    }
}
