/*
 * Checks the search tab of the main screen. `openSearchTab` selects the tab and waits for the list
 * adapter. `type` sets the query without submitting it and lets the work settle. `results` lists
 * the hits' code paths group by group, or the text shown while the list is hidden. `selectorShows`
 * checks which classification the selector's topmost level shows. The tests cover queries too
 * short to search, a query with no hits, the query kept across tab switches, opening a hit in the
 * selector, text typed before the first load, and how a query is split into words.
 */
package org.alrara.aoclassification.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.selector.SelectorDetailFragment;
import org.alrara.aoclassification.ui.selector.SelectorFragment;
import org.junit.Test;

public class SearchFragmentTest extends AppTestBase {

    private MainActivity activity;

    private View openSearchTab() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
        settle();
        // The tab's fragment is found by the tag "SEARCH"; settle above lets its view be made
        // first.
        View tab = activity.getSupportFragmentManager().findFragmentByTag("SEARCH").getView();
        ExpandableListView list = tab.findViewById(R.id.searchList);
        assertTrue(Host.waitUntil(() -> list.getExpandableListAdapter() != null, 10000));
        return tab;
    }

    private void type(View tab, String text) throws Exception {
        ((SearchView) tab.findViewById(R.id.searchView)).setQuery(text, false);
        settle();
    }

    /** The results' codes, one list a level ("[1] [11, 12]"), or the text shown instead. */
    private String results(View tab) {
        ExpandableListView list = tab.findViewById(R.id.searchList);
        if (list.getVisibility() != View.VISIBLE) {
            // While the list is hidden the text view shows either the searchText prompt or the
            // searchNoData message.
            return ((TextView) tab.findViewById(R.id.searchNoData)).getText().toString();
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> codes = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                codes.add(((Classification) adapter.getChild(g, c)).getClassificationCodePath());
            }
            groups.add(codes.toString());
        }
        return String.join(" ", groups);
    }

    /** Whether the selector tab shows this classification on top. */
    private boolean selectorShows(long serverId) {
        SelectorFragment selector = (SelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("SELECTOR");
        List<?> levels = selector == null ? List.of() : selector.getChildFragmentManager().getFragments();
        // The last child fragment is the selector's top level; Long.valueOf(...).equals gives
        // false, not an error, when its parent id is null.
        return !levels.isEmpty() && Long.valueOf(serverId).equals(((SelectorDetailFragment) levels.get(levels.size() - 1)).getParentId());
    }

    @Test
    public void searchFiltersRemembersAndOpensTheResultInTheSelector() throws Exception {
        sync();
        activity = launch(MainActivity.class, null);
        View tab = openSearchTab();
        type(tab, "fe");
        // Two letters show the prompt, while three letters ("qqq" below) are searched and find
        // nothing, so searching starts at three characters; deleting back to "qq" brings the
        // prompt back.
        assertEquals(activity.getString(R.string.searchText), results(tab));
        type(tab, "femur");
        // Hits are grouped one level a list, from the bone "3" down to the group "31-A1".
        assertEquals("[3] [31, 32] [31-A] [31-A1]", results(tab));
        type(tab, "qqq");
        assertEquals(activity.getString(R.string.searchNoData), results(tab));
        type(tab, "qq");
        assertEquals(activity.getString(R.string.searchText), results(tab));

        type(tab, "neck");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_favorites);
        settle();
        tab = openSearchTab();
        assertEquals("neck", ((SearchView) tab.findViewById(R.id.searchView)).getQuery().toString());
        assertEquals("[11-A2]", results(tab));

        ExpandableListView list = tab.findViewById(R.id.searchList);
        // drawing a group expands it
        assertTrue(Host.waitUntil(() -> list.isGroupExpanded(0), 10000));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // Tapping the single hit, 11-A2 (server id 1112), makes the selector show that
        // classification on top, polled for up to 10 seconds.
        assertTrue(Host.waitUntil(() -> selectorShows(1112), 10000));
    }

    @Test
    public void textTypedBeforeTheFirstLoadIsSearchedOnceItArrives() throws Exception {
        sync();
        activity = launch(MainActivity.class, null);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
        // Runs only the pending fragment change, not the loader, so the text below is typed before
        // the first data arrives.
        activity.getSupportFragmentManager().executePendingTransactions();
        View tab = activity.getSupportFragmentManager().findFragmentByTag("SEARCH").getView();
        type(tab, "femur");
        ExpandableListView list = tab.findViewById(R.id.searchList);
        assertTrue(Host.waitUntil(() -> list.getExpandableListAdapter() != null, 10000));
        assertEquals("[3] [31, 32] [31-A] [31-A1]", results(tab));
    }

    @Test
    public void wordsSplitOnSpacesOrCommasMatchEveryField() throws Exception {
        sync();
        activity = launch(MainActivity.class, null);
        View tab = openSearchTab();

        // each word in its own field: code path, old code, name, parent name path
        type(tab, "11-A H-P-1.2 neck extra-articular");
        // Every word must match some field for a hit, and here only 11-A2 matches all four.
        assertEquals("[11-A2]", results(tab));
        // with a comma, only commas split: a phrase must stand in one field as it is
        type(tab, "humeral shaft,spiral");
        assertEquals("[12-A1]", results(tab));
        type(tab, "shaft humeral,spiral");
        // "shaft humeral" stands in no field in that order, so with commas present nothing
        // matches.
        assertEquals(activity.getString(R.string.searchNoData), results(tab));
    }
}
