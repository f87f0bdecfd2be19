/*
 * Tests the 3D model path from download to display: Download3DModelTask fetches and unpacks a
 * classification's model, Bone3DModelLoaderAsyncTask loads the unpacked .obj into standalone
 * views, and SelectorFullscreen3DActivity shows it with reset and close controls. Both tests share
 * load. It ends with the tap-to-open text and a visible button for a good model. It ends with the
 * load-error text and an invisible button for a model whose faces name no vertices. The progress
 * bar ends invisible either way.
 */
package org.alrara.aoclassification.ui.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.threed.jpct.World;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.Host;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.sync.Download3DModelTask;
import org.alrara.aoclassification.ui.helpers.Bone3DModelLoaderAsyncTask;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Bones3DTest extends AppTestBase {

    @Test
    public void downloadsUnzipsLoadsAndShowsTheModel() throws Exception {
        sync();
        Classification classification = new Select().from(Classification.class).where("serverId == ?", 3111).executeSingle();
        // A one-element array because the lambda may only capture effectively final locals; null
        // means the callback has not run yet, so the wait below ends on either outcome.
        Boolean[] downloaded = {null};
        new Download3DModelTask(app, success -> downloaded[0] = success).execute(classification.getModel3d());
        assertTrue(Host.waitUntil(() -> downloaded[0] != null, 10000));
        assertTrue(downloaded[0]);
        File folder = new File(app.getDir("images", Context.MODE_PRIVATE), "femur_31-A1_model");
        String[] files = folder.list();
        // File.list gives no defined order, so the names are sorted before comparing with the
        // sorted expected list.
        Arrays.sort(files);
        assertEquals(List.of("femur.mtl", "femur.obj", "texture.jpg"), Arrays.asList(files));

        load(new File(folder, "femur.obj"), R.string.tapToOpen, View.VISIBLE);

        Activity selector = Robolectric.buildActivity(Activity.class).create().get();
        Intent intent = UIHelper.open3d(classification, selector, false);
        SelectorFullscreen3DActivity screen = launch(SelectorFullscreen3DActivity.class, intent);
        // rotated, it shows one viewer
        screen = recreate(screen);
        // Checks that recreating the activity does not leave a second viewer fragment behind.
        assertEquals(1, screen.getFragmentManager().getFragments().size());
        assertEquals("31-A1", ((TextView) screen.findViewById(R.id.dialogTitle)).getText().toString());
        // The field is read with a null target, so it must be static; the viewer's world is shared
        // with the screen.
        Field world = Bones3DViewer.class.getDeclaredField("world");
        world.setAccessible(true);
        ((World) world.get(null)).getCamera().setFOV(2f);
        screen.findViewById(R.id.dialogReset).performClick();
        assertEquals(1.25f, ((World) world.get(null)).getCamera().getFOV(), 0f);
        screen.findViewById(R.id.dialogClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void modelWithoutVerticesShowsTheLoadError() throws Exception {
        File folder = temp.newFolder("empty");
        // The face "f 1 2 3" refers to vertices 1 to 3, but the file declares none.
        Files.writeString(new File(folder, "empty.obj").toPath(), "# no vertices\nf 1 2 3\n");
        Files.writeString(new File(folder, "empty.mtl").toPath(), "newmtl bone\n");
        load(new File(folder, "empty.obj"), R.string.error3DLoading, View.INVISIBLE);
    }

    /** Loads the model as the selector's 3D tab does and checks the views it ends with. */
    private void load(File objFile, int text, int buttonVisibility) throws Exception {
        Button button = new Button(app);
        ProgressBar progress = new ProgressBar(app);
        TextView tapToOpen = new TextView(app);
        // Button and text start GONE, so the wait below only passes once the task itself makes the
        // text visible.
        button.setVisibility(View.GONE);
        tapToOpen.setVisibility(View.GONE);
        new Bone3DModelLoaderAsyncTask(objFile, new Bones3DViewer(), button, progress, tapToOpen).execute();
        assertTrue(Host.waitUntil(() -> tapToOpen.getVisibility() == View.VISIBLE, 10000));
        assertEquals(app.getString(text), tapToOpen.getText().toString());
        assertEquals(buttonVisibility, button.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }
}
