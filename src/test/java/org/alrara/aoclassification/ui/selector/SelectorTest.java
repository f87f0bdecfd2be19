/*
 * Drives the selector tab of MainActivity under Robolectric, walking down classification levels by
 * tapping child rows and checking titles, menus, breadcrumbs, back and home navigation, deep links
 * by stored id, and the X-ray tab. Helpers treat the last fragment in the selector fragment's
 * child manager as the shown level. They build each list section's row through that level's
 * adapter, then find entries in the row by view id and text. Expected names and codes come from
 * the data the base class syncs.
 */
package org.alrara.aoclassification.ui.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.favorite.AddToFavoriteActivity;
import org.alrara.aoclassification.ui.helpers.WebViewActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SelectorTest extends AppTestBase {

    /**
     * Set by start; every helper reads it, so each test calls start before anything else.
     */
    private MainActivity activity;

    @Test
    public void browsesDownAndBackWithItsMenu() throws Exception {
        start();
        assertEquals(List.of("childs", "infoBlock"), sections());
        assertEquals(List.of("Humerus", "Femur"), texts(row("childs"), R.id.selectorChildName));
        assertEquals(List.of("About", "Help"), texts(row("infoBlock"), R.id.selectorListEntryTitle));
        // At the root only the imprint item is visible; below it, favourite and copy replace it.
        assertMenu(true, false);
        shadowOf(activity).clickMenuItem(R.id.imprint_menu);
        Intent imprint = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), imprint.getComponent().getClassName());
        assertEquals(1L, imprint.getLongExtra("imprintId", 0));

        open("Humerus", "1");
        assertEquals(List.of("Proximal humerus", "Humeral shaft"), texts(row("childs"), R.id.selectorChildName));
        assertMenu(false, true);
        open("Proximal humerus", "11");
        open("Extra-articular", "11-A");

        // Copy puts the shown level's code ("11-A" here) on the clipboard and confirms with a
        // toast.
        shadowOf(activity).clickMenuItem(R.id.copy_menu);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("11-A", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copiedToClipboard), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.favorit_menu);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddToFavoriteActivity.class.getName(), add.getComponent().getClassName());
        // The favourite screen receives the shown level's parentId as "parentId".
        assertEquals(111L, add.getLongExtra("parentId", 0));

        // Back pops one level, from 11-A to 11, whose breadcrumb then holds only its ancestor "1".
        activity.onBackPressed();
        assertEquals(11L, (long) top().getParentId());
        assertEquals("11", title().getText().toString());
        assertEquals(List.of("1"), texts(row("path"), R.id.pathCode));
        // Tapping a breadcrumb code jumps straight to that level.
        click(row("path"), R.id.pathCode, "1");
        settle();
        assertEquals(1L, (long) top().getParentId());
        assertEquals("1", title().getText().toString());

        // Home returns to the root level, which has no parentId and hides the title.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertNull(top().getParentId());
        assertEquals(View.GONE, title().getVisibility());
        assertMenu(true, false);
    }

    @Test
    public void storedIdWalksDownToItsItem() throws Exception {
        start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Leaving the selector tab first makes reselecting it below pick up the stored id.
        navigation.setSelectedItemId(R.id.navigation_search);
        settle();
        SelectorUserStorage.storeIdToShow(1112L, app);
        navigation.setSelectedItemId(R.id.navigation_selector);

        assertTrue(Host.waitUntil(() -> "11-A2".equals(title().getText().toString()), 10000));
        settle();
        // One back stack entry per level pushed on the way down: 1, 11, 11-A and 11-A2.
        assertEquals(4, selector().getChildFragmentManager().getBackStackEntryCount());
        assertEquals(1112L, (long) top().getParentId());
        // The stored id reads 0 again once it has been shown.
        assertEquals(0L, (long) SelectorUserStorage.getIdToShow(app));
    }

    @Test
    public void xRayTabTappedLastOpensWhereTheIllustrationIsMissing() throws Exception {
        Path classifications = new File(data, "classifications.json").toPath();
        // Captures the record's text from the "11-A2 illustration" title up to "deleted": and
        // rewrites only the first such false to true, keeping the captured part through $1.
        Files.writeString(classifications, Files.readString(classifications)
                .replaceFirst("(\"11-A2 illustration\",\\s*\"type\": \"illustration\",\\s*\"deleted\": )false", "$1true"));
        start();
        open("Humerus", "1");
        open("Proximal humerus", "11");
        open("Extra-articular", "11-A");
        open("Surgical neck", "11-A2");
        row("bigimage").findViewById(R.id.bigImageXRayButton).performClick();
        assertEquals(View.VISIBLE, row("bigimage").findViewById(R.id.bigImageXRayLayout).getVisibility());
    }

    /** Syncs, launches the app and lets the sync its launch starts end. */
    private void start() throws Exception {
        sync();
        activity = launch(MainActivity.class, null);
        // Waits up to 30 s for UserStorage to report that no sync is running.
        assertTrue(Host.waitUntil(() -> !new UserStorage(app).loadSyncing(), 30000));
        settle();
    }

    /** Taps the child row showing the name and waits for the pushed level's title. */
    private void open(String name, String code) throws Exception {
        click(row("childs"), R.id.selectorChildName, name);
        // The name is the assertion message, so a timeout names the row that did not open.
        assertTrue(name, Host.waitUntil(() -> code.equals(title().getText().toString()), 5000));
        settle();
        assertEquals(View.VISIBLE, title().getVisibility());
    }

    private void assertMenu(boolean imprint, boolean below) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(imprint, menu.findItem(R.id.imprint_menu).isVisible());
        assertEquals(below, menu.findItem(R.id.favorit_menu).isVisible());
        assertEquals(below, menu.findItem(R.id.copy_menu).isVisible());
    }

    private SelectorFragment selector() {
        return (SelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("SELECTOR");
    }

    private SelectorDetailFragment top() {
        List<?> children = selector().getChildFragmentManager().getFragments();
        // Assumes at least one level is present; the last one added is the visible level.
        return (SelectorDetailFragment) children.get(children.size() - 1);
    }

    private TextView title() {
        return activity.findViewById(R.id.mainTitle);
    }

    private List<String> sections() {
        ListAdapter adapter = ((ListView) top().getView().findViewById(R.id.selectorList)).getAdapter();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the section keys themselves.
            sections.add((String) adapter.getItem(i));
        }
        return sections;
    }

    /** The row the top level's adapter builds for a section. */
    private View row(String section) {
        ListView list = top().getView().findViewById(R.id.selectorList);
        // Builds a fresh row with no view to reuse; a missing section gives index -1.
        return list.getAdapter().getView(sections().indexOf(section), null, list);
    }

    /**
     * Depth-first over the view tree, in child order; a view with the id contributes its text and
     * its own children are not searched.
     */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Clicks the entry of a row's list whose view with the id shows the text. */
    private static void click(View row, int id, String text) {
        // Clicks the first entry whose subtree shows the text and fails the test if none does.
        ViewGroup entries = row.findViewById(R.id.selectorListEntryList);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (texts(entries.getChildAt(i), id).contains(text)) {
                entries.getChildAt(i).performClick();
                return;
            }
        }
        fail("no entry " + text);
    }
}
