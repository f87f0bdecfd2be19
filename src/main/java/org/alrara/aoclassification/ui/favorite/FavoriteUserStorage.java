/*
 * Keeps, in the private SharedPreferences file "FavoritePref", the id of the favorite to reopen;
 * 0, also returned when nothing is stored, means show the whole list.
 */
package org.alrara.aoclassification.ui.favorite;

import android.content.Context;
import android.content.SharedPreferences;

class FavoriteUserStorage {

    private static final String PREF_NAME_FAVORITE = "FavoritePref";
    private static final String PREF_KEY_FAVORITE  = "favoriteIdToShow";

    static void storeIdToShow(long id, Context context) {
        getFavoritePreferences(context).edit().putLong(PREF_KEY_FAVORITE, id).apply();
    }

    static Long getIdToShow(Context context) {
        return getFavoritePreferences(context).getLong(PREF_KEY_FAVORITE, 0);
    }

    private static SharedPreferences getFavoritePreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME_FAVORITE, Context.MODE_PRIVATE);
    }
}
