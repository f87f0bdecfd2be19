/*
 * Launches the main screen under Robolectric and checks two starts. The first test stores a fresh
 * interaction time in the "cookies" preferences so the inactivity timeout does not fire. It then
 * checks that the selector tab is selected and its fragment added, the debug flag hidden and the
 * preload flag set. Finally it waits until the synced tree's text shows in the selector list. The
 * second starts from notification extras and follows the pending info entry id from stored, to the
 * principles tab, to cleared; `texts` flattens a view tree into text for the tree check.
 */
package org.alrara.aoclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsTheSelectorAndItsPreloadSyncsTheTree() throws Exception {
        // Interacted just now: only the preload, not the timeout, starts the sync.
        app.getSharedPreferences("cookies", Context.MODE_PRIVATE).edit()
                .putLong("lastInteraction", System.currentTimeMillis()).commit();

        MainActivity activity = launch(MainActivity.class, new Intent(app, MainActivity.class));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_selector, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SELECTOR").isAdded());
        assertEquals(View.GONE, activity.findViewById(R.id.debug_flag).getVisibility());
        // The preload records that it ran in the default shared preferences under
        // "preloadedDataLoaded"; the assertion falls back to false if the key was never written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preloadedDataLoaded", false));
        ListView list = activity.findViewById(R.id.selectorList);
        // Polls for up to 30 seconds; each poll rebuilds the rows from the adapter, so data
        // delivered after the launch is seen.
        assertTrue("synced tree shown", Host.waitUntil(() -> texts(list).contains("Femur"), 30000));
    }

    @Test
    public void notificationForAnEntryNotYetSyncedSelectsItAfterTheSync() throws Exception {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("navigationType", "infoEntry").putExtra("navigationId", "6");
        // Built by hand rather than through launch so the test holds the controller and can pause
        // the activity in the finally block even when an assertion fails.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        try {
            UserStorage storage = new UserStorage(app);
            // The "6" string extra is read as the long id 6 and kept in UserStorage while the sync
            // has not yet delivered the entry.
            assertEquals(6L, (long) storage.infoEntryIdToSelectAfterSync());
            BottomNavigationView navigation = controller.get().findViewById(R.id.navigation);
            assertTrue(Host.waitUntil(() -> navigation.getSelectedItemId() == R.id.navigation_principles, 30000));
            // Once the principles tab has been selected the pending id reads back as 0, so a later
            // sync selects nothing.
            assertEquals(0L, (long) storage.infoEntryIdToSelectAfterSync());
        } finally {
            controller.pause();
        }
    }

    /**
     * Collects text depth first: a TextView adds its text and a newline, and a ListView's rows are
     * made fresh through getView with no recycled view, so rows not laid out yet count too. Any
     * other ViewGroup is walked child by child; a two-row adapter whose rows read "Femur" and
     * "Tibia" gives "Femur\nTibia\n".
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        ListAdapter adapter = view instanceof ListView ? ((ListView) view).getAdapter() : null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.append(texts(adapter.getView(i, null, (ListView) view)));
        }
        // Runs only when there was no adapter, so a ListView's laid-out children are not counted a
        // second time after its adapter rows.
        for (int i = 0; adapter == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
