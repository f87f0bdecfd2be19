/*
 * Keeps two selector values in a private preference file: a long id to show and an int tab index.
 * Each getter returns 0 when nothing has been stored.
 */
package org.alrara.aoclassification.ui.selector;

import android.content.Context;
import android.content.SharedPreferences;

public class SelectorUserStorage {

    private static final String PREF_NAME_SELECTOR = "selectorPref";
    private static final String PREF_KEY_SELECTOR = "selectorIdToShow";
    private static final String PREF_KEY_SELECTOR_BIG_IMAGE_TAB = "selectorBigImageTab";

    public static void storeIdToShow(final long idToShow,
                                          final Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getSelectorPreferences(context).edit().putLong(PREF_KEY_SELECTOR, idToShow).apply();
    }

    public static Long getIdToShow(final Context context) {
        // The primitive default of 0 is boxed, so this never returns null.
        return getSelectorPreferences(context).getLong(PREF_KEY_SELECTOR, 0L);
    }

    public static void storeBigImageTab(final int bigImageTab,
                                        final Context context) {
        getSelectorPreferences(context).edit().putInt(PREF_KEY_SELECTOR_BIG_IMAGE_TAB, bigImageTab).apply();
    }

    public static int getBigImageTab(final Context context) {
        return getSelectorPreferences(context).getInt(PREF_KEY_SELECTOR_BIG_IMAGE_TAB, 0);
    }

    private static SharedPreferences getSelectorPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME_SELECTOR, Context.MODE_PRIVATE);
    }
}
