/*
 * Checks the principles tab in the main screen. Glossary info blocks become groups with their
 * entries as children, and a block without entries is dropped. A principles id stored in
 * PrinciplesStorage before the tab opens starts that entry's page and is then reset to 0. Tapping
 * a child starts WebViewActivity with the entry's INFO_ID and title.
 */
package org.alrara.aoclassification.ui.principles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.loader.InfoBlockListBean;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.helpers.WebViewActivity;
import org.junit.Test;

public class PrincipleFragmentTest extends AppTestBase {

    @Test
    public void listsGlossaryBlocksAndOpensEntries() throws Exception {
        // a glossary block with no entries is left out
        addEmptyInfoBlock("glossary");
        sync();
        MainActivity activity = launch(MainActivity.class, null);
        // Waits until the stored syncing flag is false, so the loaders read the finished data.
        assertTrue(Host.waitUntil(() -> !new UserStorage(app).loadSyncing(), 30000));

        // the selector clears a pending id on each load: leave it first
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_search);
        settle();
        // Stored while another tab is shown, so the principles tab finds it when it is selected
        // next.
        PrinciplesStorage.storePrinciplesId(5L, app);
        navigation.setSelectedItemId(R.id.navigation_principles);
        // peek leaves the intent queued; the call below takes it off, so the next
        // getNextStartedActivity returns the entry tapped later.
        assertTrue(Host.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        settle();
        assertPage(shadowOf(activity).getNextStartedActivity(), 5L, "Types and groups");
        assertEquals(0L, (long) PrinciplesStorage.getPrinciplesId(app));

        ExpandableListView list = activity.findViewById(R.id.principlesList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            shown.add(((InfoBlockListBean) adapter.getGroup(group)).infoBlock.getTitle());
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                shown.add(((InfoEntry) adapter.getChild(group, child)).getTitle());
            }
        }
        // Two groups: "Principles" with two entries and "Terms" with one; the empty glossary block
        // added first is absent.
        assertEquals(List.of("Principles", "Bones and locations", "Types and groups", "Terms", "Qualifications"), shown);

        // getChildAt counts only the rows on screen, so the flat position is shifted by the first
        // visible position to find the drawn row.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals("Qualifications", ((TextView) row.findViewById(R.id.appInfoTitle)).getText().toString());
        // The drawn row is passed so the click handler gets the real view.
        list.performItemClick(row, position, 0);
        assertPage(shadowOf(activity).getNextStartedActivity(), 6L, "Qualifications");
    }

    private static void assertPage(Intent intent, long infoId, String title) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(infoId, intent.getLongExtra(WebViewActivity.INFO_ID, 0));
        assertEquals(title, intent.getStringExtra(WebViewActivity.TITLE));
    }
}
