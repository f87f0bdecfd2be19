/*
 * Drives the screen that builds a favourite for one classification, passed as a server id under
 * PARENT_ID_ARGUMENT. Helpers wait until the expandable list has data and has been laid out,
 * render every child row to read its code and whether it shows a checkmark, and tap rows by their
 * flat position. One test toggles rows and saves, then reads the saved favourite and its link rows
 * back. The other presses add before the loader delivered and cancel after a tap, and checks that
 * no Favorite row exists.
 */
package org.alrara.aoclassification.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AddToFavoriteActivityTest extends AppTestBase {

    private Intent forClassification(long serverId) {
        return new Intent(app, AddToFavoriteActivity.class).putExtra(AddToFavoriteActivity.PARENT_ID_ARGUMENT, serverId);
    }

    /** Waits for the data and the layout, which expands each group it draws. */
    private static void loaded(ExpandableListView list) throws Exception {
        // Group 1 being expanded shows the layout ran, so both classifications used here must give
        // at least two groups; waits up to 10 seconds.
        assertTrue(Host.waitUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(1), 10000));
    }

    /** The rows' codes by group, a checked row marked with "*": "[a, b*] [1]". */
    private static String rows(ExpandableListView list) throws Exception {
        loaded(list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> codes = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                TextView code = adapter.getChildView(g, c, false, null, list).findViewById(R.id.entryCode);
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable, which is set only on a checked row.
                codes.add(code.getText() + (code.getCompoundDrawables()[2] != null ? "*" : ""));
            }
            groups.add(codes.toString());
        }
        return String.join(" ", groups);
    }

    static void tap(ExpandableListView list, int group, int child) throws Exception {
        loaded(list);
        // The packed (group, child) position is turned into a flat list index that counts group
        // headers and expanded children; with group 0 expanded holding a, b, c, child 3 of group 1
        // is header 0, rows 1–3, header 4, then index 8.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void tapsToggleCheckmarksAndAddSavesTheFavoriteWithItsLinks() throws Exception {
        sync();
        AddToFavoriteActivity activity = launch(AddToFavoriteActivity.class, forClassification(1112));
        ExpandableListView list = activity.findViewById(R.id.favoriteList);
        assertEquals("[a, b, c] [1, 2, 3, 10]", rows(list));

        // Tapping b twice (here and below) leaves it unchecked, so only c and the fourth modifier,
        // 10, stay checked.
        tap(list, 0, 1);
        tap(list, 0, 2);
        tap(list, 1, 3);
        tap(list, 0, 1);
        assertEquals("[a, b, c*] [1, 2, 3, 10*]", rows(list));

        activity.findViewById(R.id.favoriteAdd).performClick();
        // Add finishes the screen after writing the favourite.
        assertTrue(activity.isFinishing());
        List<Favorite> favorites = new Select().from(Favorite.class).execute();
        assertEquals(1, favorites.size());
        assertEquals(1112, favorites.get(0).getClassification().getServerId());
        // read through its QualificationFavorite and UniversalModifierFavorite rows
        assertEquals("(c)[10]", UIHelper.favoriteAdditionalName(favorites.get(0)));
    }

    @Test
    public void cancelAndAddBeforeTheDataLoadedSaveNothing() throws Exception {
        sync();
        // created only: its loader has not delivered yet
        AddToFavoriteActivity early = Robolectric.buildActivity(AddToFavoriteActivity.class, forClassification(1112)).create().get();
        early.findViewById(R.id.favoriteAdd).performClick();
        assertTrue(early.isFinishing());

        AddToFavoriteActivity activity = launch(AddToFavoriteActivity.class, forClassification(1211));
        ExpandableListView list = activity.findViewById(R.id.favoriteList);
        tap(list, 0, 0);
        assertEquals("[d*, e] [1, 2, 3, 10]", rows(list));
        activity.findViewById(R.id.favoriteCancel).performClick();
        assertTrue(activity.isFinishing());
        // Lets queued work finish so a late save would appear before the count is taken.
        settle();
        assertEquals(0, new Select().from(Favorite.class).execute().size());
    }
}
