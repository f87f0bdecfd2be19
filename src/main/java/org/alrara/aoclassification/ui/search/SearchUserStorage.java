/*
 * Persists the last search text in private shared preferences under a single key and returns an
 * empty string when nothing is stored. SearchFragment writes it on every text change and reads it
 * on creation and after loading. apply updates memory at once and writes to disk in the
 * background.
 */
package org.alrara.aoclassification.ui.search;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to store the last search text entered by the user.
 */
class SearchUserStorage {
    private static final String PREF_NAME_SEARCH = "SearchPref";
    private static final String PREF_KEY_SEARCH = "searchIdToShow";

    static void storeSearchText(String searchText, Context context) {
        getSearchPreferences(context).edit().putString(PREF_KEY_SEARCH, searchText).apply();
    }

    static String getSearchText(Context context) {
        return getSearchPreferences(context).getString(PREF_KEY_SEARCH, "");
    }

    private static SharedPreferences getSearchPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME_SEARCH, Context.MODE_PRIVATE);
    }

}
