package org.alrara.aoclassification.helper;

import com.squareup.otto.Bus;

/**
 * Holds the app's one Otto bus. It enforces the main thread: screens register there and
 * SyncService posts its SyncFinishedEvent through the main looper.
 */
public final class EventBus {
    private static final Bus BUS = new Bus();

    private EventBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
