/*
 * Checks that MessagingService turns a push message into a notification and that tapping it leads
 * to the right item. A message with no notification part posts nothing. A message with one posts
 * on AO_DEFAULT_CHANNEL, with a tap intent that opens MainActivity. The test then syncs and
 * launches MainActivity with that saved intent, and waits until the selector has walked down to
 * the classification named by navigationId.
 */
package org.alrara.aoclassification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.selector.SelectorDetailFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagingServiceTest extends AppTestBase {

    @Test
    public void notificationOpensItsClassificationInTheSelector() throws Exception {
        // The service is built and created through Robolectric and its callback is called
        // directly, so no Firebase delivery is involved.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // This data map is sent twice, first with no notification part and later with the
        // "Revised" one. Its navigationId 1112 is the id the selector must reach at the end.
        Map<String, String> data = Map.of("navigationType", "classification", "navigationId", "1112");
        // A data-only message shows nothing.
        service.onMessageReceived(new RemoteMessage("server", data, null));
        // The shadow manager counts posted notifications, so zero shows that the data-only message
        // posted none.
        assertEquals(0, shadowOf(manager).size());

        // The next message replaces an earlier one not yet tapped, and opens its own item.
        service.onMessageReceived(new RemoteMessage("server", Map.of("navigationType", "classification", "navigationId", "1211"),
                new RemoteMessage.Notification("Added", "12-A1")));
        service.onMessageReceived(new RemoteMessage("server", data, new RemoteMessage.Notification("Revised", "11-A2")));
        // Notification id 0 holds the "Revised" title, which shows that the later message is the
        // one left showing.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("AO_DEFAULT_CHANNEL", notification.getChannelId());
        // The channel must also exist on the manager, not only be named on the notification.
        assertEquals("AO_DEFAULT_CHANNEL", manager.getNotificationChannel("AO_DEFAULT_CHANNEL").getId());
        assertEquals("Revised", notification.extras.getString(Notification.EXTRA_TITLE));
        // The Intent wrapped in the PendingIntent is pulled out so the test can launch
        // MainActivity as a tap would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // The sync runs first so the classification tree has rows for the selector to walk
        // through.
        sync();
        MainActivity activity = launch(MainActivity.class, intent);
        // The selector walks down to the item (its title may then show a lower level's code once the
        // sync that the notification starts reloads the levels below).
        FragmentManager levels = activity.getSupportFragmentManager().findFragmentByTag("SELECTOR").getChildFragmentManager();
        // Levels load in the background, so this waits up to ten seconds.
        // Long.valueOf(1112).equals(...) is false for a level whose parent id is null, such as the
        // root, instead of throwing.
        assertTrue("walked down to 11-A2", Host.waitUntil(() -> levels.getFragments().stream()
                .anyMatch(level -> Long.valueOf(1112).equals(((SelectorDetailFragment) level).getParentId())), 10000));
        // Opening the item also switches the bottom navigation to the selector tab.
        assertEquals(R.id.navigation_selector, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }
}
