/*
 * Checks Timeout directly: interact() answers true only when the stored lastInteraction is older
 * than the timeout, given here in seconds. With nothing stored in a fresh test app the first call
 * reports expiry, and that call stores the time so the next does not. The test then writes times
 * 7100 and 7300 seconds back against a 7200-second timeout.
 */
package org.alrara.aoclassification.ui.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {

    @Test
    public void interactionExpiresAfterMoreThanTheTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences cookies = app.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        // The timeout here is in seconds, so the stored millisecond times below are built with *
        // 1000L.
        Timeout timeout = Timeout.getInstance(app, 7200);

        assertTrue(timeout.interact());
        assertFalse(timeout.interact());
        cookies.edit().putLong("lastInteraction", System.currentTimeMillis() - 7100 * 1000L).commit();
        // 7100 seconds back is under the 7200-second timeout, so there is no expiry.
        assertFalse(timeout.interact());
        cookies.edit().putLong("lastInteraction", System.currentTimeMillis() - 7300 * 1000L).commit();
        assertTrue(Timeout.getInstance(app, 7200).interact());
    }
}
