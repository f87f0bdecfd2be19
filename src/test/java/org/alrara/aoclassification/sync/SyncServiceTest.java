/*
 * Runs SyncService against the copied data files and checks what ends up in the database tables
 * and the images directory. Before a second sync, tests change records through edit and stamp them
 * with LATER so the server sends them again. The tests cover several cases. Records flagged
 * deleted are left out or removed. Changed records are updated in their existing rows. A failed
 * request leaves that type's stored sync time as it was, while other types still advance. A
 * favorite keeps only the qualifications its classification still has.
 */
package org.alrara.aoclassification.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.helper.FirebaseTokenService;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.Imprint;
import org.alrara.aoclassification.model.InfoBlock;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.QualificationFavorite;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.stubserver.SyncServer;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SyncServiceTest extends AppTestBase {

    /** A "changed" time after any sync's X-ServerTime: the record is sent by every sync. */
    private static final String LATER = "2100-01-01T00:00:00Z";

    @Test
    public void syncFillsEveryTableAndDownloadsTheImages() throws Exception {
        // A stored device token goes with the requests.
        Robolectric.buildService(FirebaseTokenService.class).create().get().onNewToken("device-1");
        assertEquals("device-1", new UserStorage(app).loadToken());

        sync();

        Classification neck = classification(1112);
        // The qualifications' intlIds are joined with spaces.
        assertEquals("a b c", intlIds(neck.getQualifications()));
        assertEquals("humerus_11-A2.svg", neck.getIllustration().getFilename());
        assertEquals("xray_11-A2.png", neck.getxRayImage().getFilename());
        // Row counts per table after one sync of the served files.
        assertEquals(15, all(Classification.class).size());
        // Classification 4 is served with its deleted flag set, so no row exists for it.
        assertNull("flagged deleted", classification(4));
        assertEquals(5, all(Qualification.class).size());
        assertEquals(4, all(UniversalModifier.class).size());
        assertEquals(4, all(InfoBlock.class).size());
        assertEquals(6, all(InfoEntry.class).size());
        assertEquals(1, all(Imprint.class).size());

        File images = app.getDir("images", Context.MODE_PRIVATE);
        // Every illustration and xRay file, compared byte for byte between the served files folder
        // and the app's images directory.
        for (String name : List.of("humerus.svg", "humerus_11-A2.svg", "humerus_12-A1.svg", "femur.svg",
                "femur_31-A1.svg", "xray_11-A2.png", "xray_31-A1.png")) {
            // A missing local file reads as null and compares unequal, so waitUntil keeps retrying
            // for up to ten seconds while the download finishes.
            assertTrue(name, Host.waitUntil(() -> Arrays.equals(bytes(new File(data, "files/" + name)),
                    bytes(new File(images, name))), 10000));
        }
    }

    @Test
    public void nextSyncUpdatesChangedRowsInPlaceAndRemovesDeletedOnes() throws Exception {
        sync();
        // The row id is kept to show that the second sync updates the same row; a replaced row
        // would get a new id.
        long neckRow = classification(1112).getId();
        edit("classifications.json", 1112, "name", "Surgical neck, renamed", LATER);
        edit("classifications.json", 12, "deleted", true, LATER);
        edit("qualifications.json", 3, "name", "Three, renamed", LATER);
        // Changed before the last X-ServerTime: not sent again.
        edit("classifications.json", 1211, "name", "Spiral, renamed", null);

        sync();

        Classification neck = classification(1112);
        assertEquals("Surgical neck, renamed", neck.getName());
        assertEquals(neckRow, (long) neck.getId());
        // 15 rows minus classification 12, which is now flagged deleted.
        assertEquals(14, all(Classification.class).size());
        assertNull(classification(12));
        assertEquals("Spiral", classification(1211).getName());
        // Qualification 3 is the third in intlId order, and its new name shows through the
        // classification's link.
        assertEquals("Three, renamed", neck.getQualifications().get(2).getName());
    }

    @Test
    public void failedSyncKeepsTheStoredTimes() throws Exception {
        UserStorage storage = new UserStorage(app);
        String before = "2024-06-01T00:00:00Z";
        // Both times are seeded with the same value so the test can see which one a sync moves
        // forward.
        storage.storeClassificationSyncTime(before);
        storage.storeQualificationsSyncTime(before);
        // The server answers 500 for a broken data file.
        Files.writeString(new File(data, "classifications.json").toPath(), "[{");

        sync();

        assertEquals(before, storage.loadClassificationSyncTime());
        // Only the classification request failed, so the qualifications time still moved forward.
        assertNotEquals(before, storage.loadQualificationsSyncTime());

        // Reset so the next check sees a change to either time.
        storage.storeQualificationsSyncTime(before);
        // With the server stopped, every request of the next sync fails.
        server.stop();
        try {
            sync();
        } finally {
            // Restarted on the same port and data in the finally block, so the base class's
            // stopServer still has a server to stop.
            server = SyncServer.start(8089, data);
        }
        assertEquals(before, storage.loadClassificationSyncTime());
        // With no server reachable, neither time changes.
        assertEquals(before, storage.loadQualificationsSyncTime());
    }

    @Test
    public void favouriteLosesAQualificationItsClassificationNoLongerHas() throws Exception {
        sync();
        Favorite favorite = new Favorite();
        favorite.setClassification(classification(1112));
        favorite.setCreationDate(new Date());
        favorite.save();
        // The favorite is linked to qualifications 1 and 3, and the edit below leaves 1112 with 1
        // and 2.
        for (long serverId : new long[] {1, 3}) {
            QualificationFavorite link = new QualificationFavorite();
            link.favorite = favorite;
            link.qualification = new Select().from(Qualification.class).where("serverId == ?", serverId).executeSingle();
            link.save();
        }
        edit("classifications.json", 1112, "qualificationIds", List.of(1, 2), LATER);

        sync();

        assertEquals("a b", intlIds(classification(1112).getQualifications()));
        // Qualification 3 has left the classification, so the favorite keeps only qualification 1,
        // intlId a.
        assertEquals("a", intlIds(favorite.getQualifications()));
    }

    private static Classification classification(long serverId) {
        // executeSingle gives null when no row matches, which the deleted checks rely on.
        return new Select().from(Classification.class).where("serverId == ?", serverId).executeSingle();
    }

    private static <T extends Model> List<T> all(Class<T> type) {
        return new Select().all().from(type).execute();
    }

    /**
     * Returns null instead of throwing, so inside waitUntil a file not yet written just compares
     * unequal.
     */
    private static byte[] bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * For example, qualifications with intlIds a, b and c give "a b c".
     */
    private static String intlIds(List<Qualification> qualifications) {
        return qualifications.stream().map(Qualification::getIntlId).collect(Collectors.joining(" "));
    }

    /** Sets a key of the record with the id in a data file and, unless null, its "changed" time. */
    private void edit(String file, long id, String key, Object value, String changed) throws Exception {
        Path path = new File(data, file).toPath();
        // The whole file is parsed as one JSON array. Every record whose id matches is changed,
        // and the array is written back compact.
        JsonArray records = new Gson().fromJson(Files.readString(path), JsonArray.class);
        for (JsonElement record : records) {
            JsonObject object = record.getAsJsonObject();
            if (object.get("id").getAsLong() == id) {
                // toJsonTree turns a String, a Boolean or a List into its JSON value, so one
                // method can edit names, flags and id lists.
                object.add(key, new Gson().toJsonTree(value));
                if (changed != null) {
                    object.addProperty("changed", changed);
                }
            }
        }
        Files.writeString(path, records.toString());
    }
}
