/*
 * Exercises the favourites tab of the main screen and the extra name built for a favourite.
 * `shown` reads the tab as "none" for the no-data text, as favourite titles while a
 * FavoriteAdapter is set, or as section names once a favourite is open. `section` reads the codes
 * of one section. `favorite` writes a Favorite and its link rows straight to the database, and
 * `menu` clicks an options item, confirming its dialog when asked. The long test walks list, add,
 * open, copy, up, rotate, back, delete and clear in that order, because each step depends on the
 * state the one before left; the short one checks how the name is formatted.
 */
package org.alrara.aoclassification.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.EventBus;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.QualificationFavorite;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.model.UniversalModifierFavorite;
import org.alrara.aoclassification.sync.SyncFinishedEvent;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoriteFragmentTest extends AppTestBase {

    /**
     * Passed as the qualifications argument when a favourite has none, since the varargs slot
     * holds only modifier codes.
     */
    private static final String[] NONE = {};
    /**
     * Both are reassigned after the activity is recreated or the tab reopened, so the helpers read
     * the views now on screen.
     */
    private MainActivity activity;
    private ListView list;

    /** The favourites' titles, or the open one's sections, or "none" for the no-data text. */
    private String shown() {
        // Checked before the adapter, so an empty tab reads "none" whatever adapter is set.
        if (activity.findViewById(R.id.favoriteNoData).getVisibility() == View.VISIBLE) {
            return "none";
        }
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return "loading";
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Favourite rows carry their title in selectorChildName; an open favourite's adapter
            // holds plain section names such as "qualifications" as its items.
            rows.add(adapter instanceof FavoriteAdapter
                    ? ((TextView) adapter.getView(i, null, list).findViewById(R.id.selectorChildName)).getText().toString()
                    : (String) adapter.getItem(i));
        }
        return rows.toString();
    }

    /** The codes listed in a section of the open favourite. */
    private String section(String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i))) {
                // Each section row holds one child view per listed entry, whose code is read from
                // qualificationCode.
                ViewGroup entries = adapter.getView(i, null, list).findViewById(R.id.selectorListEntryList);
                List<String> codes = new ArrayList<>();
                for (int e = 0; e < entries.getChildCount(); e++) {
                    codes.add(((TextView) entries.getChildAt(e).findViewById(R.id.qualificationCode)).getText().toString());
                }
                return codes.toString();
            }
        }
        // Null when the open favourite has no section of that name, which fails the equality
        // checks in the test.
        return null;
    }

    /** Waits for the tab's loader to show the expected state. */
    private void assertShown(String expected) throws Exception {
        // The wait's result is ignored: the assertion after it reports the state actually shown
        // when the 10 seconds run out.
        Host.waitUntil(() -> expected.equals(shown()), 10000);
        assertEquals(expected, shown());
    }

    private String title() {
        TextView title = activity.findViewById(R.id.mainTitle);
        // The title view is hidden on the list itself, which reads as "logo".
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "logo";
    }

    private void open(int row) throws Exception {
        list.performItemClick(null, row, 0);
        // Lets the fragment change that the click starts finish before anything is read.
        settle();
    }

    /** Saves a favourite of 12-A1 with the qualifications and modifiers of these codes. */
    private static Favorite favorite(String[] qualifications, String... modifiers) {
        Favorite favorite = new Favorite();
        // Server id 1211 is the classification listed as "12-A1"; the favourite is saved before
        // its links, which refer to it.
        favorite.setClassification(new Select().from(Classification.class).where("serverId = ?", 1211).executeSingle());
        favorite.setCreationDate(new Date());
        favorite.save();
        for (String code : qualifications) {
            QualificationFavorite link = new QualificationFavorite();
            link.favorite = favorite;
            // Codes are looked up by intlId, so the sync must already have stored the
            // qualifications and modifiers.
            link.qualification = new Select().from(Qualification.class).where("intlId = ?", code).executeSingle();
            link.save();
        }
        for (String code : modifiers) {
            UniversalModifierFavorite link = new UniversalModifierFavorite();
            link.favorite = favorite;
            link.universalModifier = new Select().from(UniversalModifier.class).where("intlId = ?", code).executeSingle();
            link.save();
        }
        return favorite;
    }

    private void menu(int item, boolean confirm) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        if (confirm) {
            // Presses the positive button of the most recent dialog, which the delete and clear
            // items open.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    @Test
    public void favouritesListOpenCopyDeleteAndClear() throws Exception {
        // The tab's loader watches favourites only when made while no sync runs: wait for the
        // two syncs the first start runs (after the preload, after the first resume's timeout).
        int[] syncs = {0};
        // Otto calls the @Subscribe method of the registered object for each SyncFinishedEvent; it
        // is registered before the launch so neither sync is missed.
        Object counter = new Object() {
            @Subscribe
            public void onSyncFinished(SyncFinishedEvent event) {
                syncs[0]++;
            }
        };
        EventBus.getInstance().register(counter);
        activity = launch(MainActivity.class, null);
        assertTrue(Host.waitUntil(() -> syncs[0] >= 2, 30000));
        EventBus.getInstance().unregister(counter);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_favorites);
        settle();
        list = activity.findViewById(R.id.favoriteList);
        assertShown("none");

        // A favourite with no links, written straight to the database, is listed as plain "12-A1".
        favorite(NONE);
        AddToFavoriteActivity add = launch(AddToFavoriteActivity.class,
                new Intent(app, AddToFavoriteActivity.class).putExtra(AddToFavoriteActivity.PARENT_ID_ARGUMENT, 1112L));
        ExpandableListView choices = add.findViewById(R.id.favoriteList);
        // Picks c (group 0, child 2) and 10 (group 1, child 3), which gives the title
        // "11-A2(c)[10]".
        AddToFavoriteActivityTest.tap(choices, 0, 2);
        AddToFavoriteActivityTest.tap(choices, 1, 3);
        add.findViewById(R.id.favoriteAdd).performClick();
        // The new favourite appears without reopening the tab, because this tab's loader was made
        // after both syncs and watches favourites.
        assertShown("[11-A2(c)[10], 12-A1]");

        open(0);
        assertEquals("11-A2(c)[10]", title());
        assertEquals("[c]", section("qualifications"));
        assertEquals("[10]", section("universalmodifiers"));
        // Copy puts the open favourite's full title, extra name included, on the system clipboard.
        menu(R.id.favorite_copy_menu, false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("11-A2(c)[10]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Home acts as up: the list returns and the title goes back to the logo.
        menu(android.R.id.home, false);
        assertEquals("[11-A2(c)[10], 12-A1]", shown());
        assertEquals("logo", title());

        open(1);
        assertEquals("12-A1", title());
        // rotated with the favourite open, back still goes up to the list
        activity = recreate(activity);
        // The recreated activity has new views, so the list is looked up again.
        list = activity.findViewById(R.id.favoriteList);
        activity.onBackPressed();
        settle();
        assertEquals("[11-A2(c)[10], 12-A1]", shown());

        open(0);
        // Deletes the open favourite after confirming and returns to the list.
        menu(R.id.favorite_delete_menu, true);
        assertShown("[12-A1]");
        // a tab opened while a sync runs watches no favourites, yet clearing shows the new list
        UserStorage storage = new UserStorage(app);
        // Marks a sync as running so that the tab, made again by the two switches below, builds an
        // unwatched loader.
        storage.storeSyncing(true);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
        settle();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_favorites);
        settle();
        // Cleared before any check, so later reads see no sync running.
        storage.storeSyncing(false);
        list = activity.findViewById(R.id.favoriteList);
        assertShown("[12-A1]");
        menu(R.id.favorite_clear_menu, true);
        assertShown("none");
        assertTrue(new Select().from(Favorite.class).execute().isEmpty());
    }

    @Test
    public void additionalNameHasQualificationsThenModifiersEachInNaturalOrder() throws Exception {
        // Provides the classification, qualifications and modifiers that `favorite` looks up.
        sync();
        assertEquals("", UIHelper.favoriteAdditionalName(favorite(NONE)));
        // Codes are stored as "d", "a" but listed as "a,d": qualifications come in parentheses and
        // modifiers in brackets, comma-separated without spaces, each sorted.
        assertEquals("(a,d)", UIHelper.favoriteAdditionalName(favorite(new String[] {"d", "a"})));
        assertEquals("[2,10]", UIHelper.favoriteAdditionalName(favorite(NONE, "10", "2")));
        assertEquals("(e)[1,3]", UIHelper.favoriteAdditionalName(favorite(new String[] {"e"}, "3", "1")));
    }
}
