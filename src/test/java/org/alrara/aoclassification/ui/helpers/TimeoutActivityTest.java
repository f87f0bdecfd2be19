/*
 * Checks that TimeoutActivity starts SyncService when it is resumed or touched after the last
 * interaction stored in "cookies" has grown older than the timeout, and not within it. Each step
 * first sets lastInteraction back, then resumes or touches the screen, and then drains the started
 * services.
 */
package org.alrara.aoclassification.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.sync.SyncService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TimeoutActivityTest extends AppTestBase {

    /**
     * Milliseconds, two hours: 2 * TIMEOUT puts the last interaction four hours back, past the
     * timeout, and TIMEOUT / 2 one hour back, within it.
     */
    private static final long TIMEOUT = 7200_000L;

    @Test
    public void screenResumedOrTouchedAfterThePauseStartsASyncAndWithinItNot() {
        SharedPreferences cookies = app.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        cookies.edit().putLong("lastInteraction", System.currentTimeMillis() - 2 * TIMEOUT).commit();
        ActivityController<TimeoutActivity> screen = Robolectric.buildActivity(TimeoutActivity.class).setup();
        assertSyncStarted(true);
        // Starting the sync also rewrites lastInteraction to the current time, which here means
        // within the last minute.
        assertTrue("timeout reset", cookies.getLong("lastInteraction", 0) > System.currentTimeMillis() - 60_000);

        cookies.edit().putLong("lastInteraction", System.currentTimeMillis() - TIMEOUT / 2).commit();
        screen.pause().resume();
        assertSyncStarted(false);

        cookies.edit().putLong("lastInteraction", System.currentTimeMillis() - 2 * TIMEOUT).commit();
        screen.get().onUserInteraction();
        assertSyncStarted(true);
        // The interaction just before stored a fresh time, so this one finds no expiry.
        screen.get().onUserInteraction();
        assertSyncStarted(false);
        screen.pause();
    }

    private void assertSyncStarted(boolean started) {
        // Lets main-looper work due within 300 ms run before the started services are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(started ? SyncService.class.getName() : null, intent == null ? null : intent.getComponent().getClassName());
        // A second read must be empty: each trigger starts at most one service, and the queue is
        // left empty for the next check.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
