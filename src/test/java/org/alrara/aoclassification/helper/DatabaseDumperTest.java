/*
 * Checks DatabaseDumper after a full sync and the image downloads. Without WRITE_EXTERNAL_STORAGE,
 * dumpDatabaseToSd asks for that permission and writes no .sqlite file. Once the permission is
 * granted, it copies Classification.sqlite byte for byte into external storage under a timestamped
 * name, and dumpImages copies each non-3D media file into the ao folder there.
 */
package org.alrara.aoclassification.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.activeandroid.query.Select;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.model.Media;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class DatabaseDumperTest extends AppTestBase {

    @Test
    public void dumpsCopyTheDatabaseAndTheImagesOnceStorageMayBeWritten() throws Exception {
        sync();
        // 3D models are left out, so only plain image files are compared.
        List<Media> media = new Select().all().from(Media.class).where("type != ?", "model3d").execute();
        File images = app.getDir("images", Context.MODE_PRIVATE);
        // Downloads go on after the sync's finished event, so this polls until each local file has
        // the same length as the served file. Full bytes are compared only on the dumped copies.
        assertTrue("images downloaded", Host.waitUntil(() -> media.stream().allMatch(m -> new File(images, m.getFilename()).length()
                == new File(data, "files/" + m.getFilename()).length()), 10000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File sd = Environment.getExternalStorageDirectory();
        // On a device <data dir>/data/<package> is the app's own data dir: lay it out so here.
        File device = temp.newFolder("device");
        new File(device, "data").mkdir();
        // The link makes paths built from DIR_ANDROID_DATA plus data/<package> reach Robolectric's
        // real data directory.
        Files.createSymbolicLink(new File(device, "data/" + app.getPackageName()).toPath(), app.getDataDir().toPath());
        File dataDir = ReflectionHelpers.getStaticField(Environment.class, "DIR_ANDROID_DATA");
        // The static field is saved first and put back in the finally block, so the swap does not
        // outlast this test even when an assertion fails.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", device);
        try {
            DatabaseDumper.dumpDatabaseToSd(activity);
            // The first call only asks for the permission; the shadow records that request.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(0, sd.listFiles((dir, name) -> name.endsWith(".sqlite")).length);

            // Granting on the application shadow lets the next calls pass their permission check.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            DatabaseDumper.dumpDatabaseToSd(activity);
            DatabaseDumper.dumpImages(activity);
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDir);
        }

        // The name must be classification_, then eight digits, an underscore, six digits and
        // .sqlite. Exactly one match also shows the call made before the grant wrote nothing.
        File[] dumps = sd.listFiles((dir, name) -> name.matches("classification_\\d{8}_\\d{6}\\.sqlite"));
        assertEquals(1, dumps.length);
        assertArrayEquals(bytes(app.getDatabasePath("Classification.sqlite")), bytes(dumps[0]));
        // Seven files, the same set of images that SyncServiceTest expects to be downloaded.
        assertEquals(7, media.size());
        for (Media image : media) {
            assertArrayEquals(bytes(new File(images, image.getFilename())), bytes(new File(sd, "ao/" + image.getFilename())));
        }
    }

    /**
     * Reads the whole file and throws if it is missing, so a missing dump fails the test.
     */
    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }
}
