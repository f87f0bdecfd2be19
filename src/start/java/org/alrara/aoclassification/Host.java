package org.alrara.aoclassification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the part of the Android system around the app under Robolectric: runs the services the app
 * starts and lets the main looper and the background threads (AsyncTask, IntentService, loaders)
 * work until a condition holds.
 */
public final class Host {

    private Host() {
    }

    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static int startId;

    /**
     * Hands each service start the app asked for to its running instance, creating one when none
     * runs, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = RUNNING.get(name);
            if (running == null || shadowOf(running.get()).isStoppedBySelf()
                    || running.get().getApplication() != RuntimeEnvironment.getApplication()) {
                running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                RUNNING.put(name, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the main looper and started services until the condition holds; false on timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
