package org.alrara.aoclassification;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.helper.EventBus;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.stubserver.SyncServer;
import org.alrara.aoclassification.sync.SyncFinishedEvent;
import org.alrara.aoclassification.sync.SyncService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs each test in the app's host with the sync server stand-in on the port of
 * R.string.serverAdress, serving a fresh copy of stubs/server/data that a test may edit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected File data;
    protected SyncServer server;
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        data = temp.newFolder("data");
        Path from = new File("stubs/server/data").toPath();
        try (var paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to);
                }
            }
        }
        server = SyncServer.start(8089, data);
    }

    @After
    public void stopServer() throws Exception {
        Host.waitUntil(() -> !new UserStorage(app).loadSyncing(), 30000);
        // Screens still resumed leave the app's one event bus, as they would when paused.
        for (ActivityController<? extends Activity> controller : launched) {
            try {
                EventBus.getInstance().unregister(controller.get());
            } catch (IllegalArgumentException notRegistered) {
                // paused already
            }
        }
        server.stop();
    }

    /** Adds an info block without entries on the given page to the server's data. */
    protected void addEmptyInfoBlock(String page) throws IOException {
        Path blocks = new File(data, "infoblocks.json").toPath();
        Files.writeString(blocks, Files.readString(blocks).replaceFirst("\\]\\s*$",
                ",{\"id\":5,\"changed\":\"2024-05-01T08:00:00Z\",\"page\":\"" + page + "\",\"title\":\"Empty\","
                        + "\"sortOrder\":3,\"hideFlag\":false,\"deleted\":false}]"));
    }

    /** Launches a screen as the system does and lets its loaders and started services run. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        settle();
        return controller.get();
    }

    /** Recreates a launched screen as a rotation does and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) throws Exception {
        for (ActivityController<? extends Activity> controller : launched) {
            if (controller.get() == activity) {
                controller.recreate();
                settle();
                return (T) controller.get();
            }
        }
        throw new IllegalArgumentException("not launched");
    }

    /** Lets the main looper, background threads and started services work for a moment. */
    protected void settle() throws Exception {
        Host.waitUntil(() -> false, 500);
    }

    /** Starts SyncService as the app does and waits for its SyncFinishedEvent. */
    protected void sync() throws Exception {
        boolean[] finished = {false};
        Object listener = new Object() {
            @Subscribe
            public void onSyncFinished(SyncFinishedEvent event) {
                finished[0] = true;
            }
        };
        EventBus.getInstance().register(listener);
        try {
            app.startService(new Intent(app, SyncService.class));
            assertTrue("sync finished", Host.waitUntil(() -> finished[0], 30000));
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }
}
