/*
 * Checks how ClassificationTreeLoader.getRestBean builds the tree from synced rows. With a null id
 * it returns the root bean, whose children are the top-level classifications and whose info blocks
 * are only those that have entries. Hidden rows are left out, and asking for a hidden id gives an
 * empty bean. UIHelper.getSections picks the section list from the bean's shape and an optional
 * favorite. A ClassificationLoader restarted on the Classification table keeps at most one content
 * observer there.
 */
package org.alrara.aoclassification.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.model.UniversalModifierFavorite;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.junit.Test;

public class ClassificationTreeLoaderTest extends AppTestBase {

    @Test
    public void treeLeavesOutHiddenRowsAndBlocksWithoutEntries() throws Exception {
        // Adds a home-page block with no entries before the sync; it must not appear among the
        // titles below.
        addEmptyInfoBlock("home");
        sync();

        ClassificationListBean root = ClassificationTreeLoader.getRestBean(null);
        // Top-level codes come back in order, so childs.get(1) below is classification 3.
        assertEquals(List.of("1", "3"), codes(root.childs));
        List<String> titles = new ArrayList<>();
        for (InfoBlockListBean block : root.infoBlockListBeans) {
            titles.add(block.infoBlock.getTitle());
        }
        assertEquals(List.of("About", "Help"), titles);
        // 33 Distal femur is hidden
        assertEquals(List.of("31", "32"), codes(root.childs.get(1).childs));
        ClassificationListBean hidden = ClassificationTreeLoader.getRestBean(33L);
        // For a hidden id both fields are null, and no exception is thrown.
        assertNull(hidden.classification);
        assertNull(hidden.childs);
    }

    @Test
    public void sectionsForRootLevelLeafAndFavourite() throws Exception {
        sync();
        // The root gives children plus info blocks, while a bean with nothing set falls back to
        // children alone.
        assertEquals(List.of("childs", "infoBlock"), UIHelper.getSections(ClassificationTreeLoader.getRestBean(null), null));
        assertEquals(List.of("childs"), UIHelper.getSections(new ClassificationListBean(), null));
        // a bone with an illustration shows its children, not the big image
        assertEquals(List.of("name", "childs", "description", "additionalInfos"),
                UIHelper.getSections(ClassificationTreeLoader.getRestBean(1L), null));
        // 1112 has no children, so its list has bigimage where a parent has childs, and adds
        // qualifications and path.
        ClassificationListBean leaf = ClassificationTreeLoader.getRestBean(1112L);
        assertEquals(List.of("name", "bigimage", "description", "qualifications", "path", "additionalInfos"),
                UIHelper.getSections(leaf, null));

        Favorite favorite = new Favorite();
        favorite.setClassification(leaf.classification);
        // The favorite is saved first so it has a row id for the modifier link to refer to.
        favorite.save();
        UniversalModifierFavorite link = new UniversalModifierFavorite();
        link.favorite = favorite;
        link.universalModifier = new Select().from(UniversalModifier.class).where("serverId = ?", 2).executeSingle();
        link.save();
        // A favorite with one linked universal modifier adds "universalmodifiers" between
        // qualifications and path.
        assertEquals(List.of("name", "bigimage", "description", "qualifications", "universalmodifiers", "path", "additionalInfos"),
                UIHelper.getSections(leaf, favorite));
    }

    @Test
    public void loaderStartedAgainWatchesItsTableOnce() {
        ClassificationLoader loader = new ClassificationLoader(app);
        // A null id gives the table-wide URI that the loader's observer is registered on.
        Uri classifications = ContentProvider.createUri(Classification.class, null);
        loader.startLoading();
        loader.stopLoading();
        loader.startLoading();
        // The second start after a stop leaves a count of one observer on the table, and reset
        // brings it to zero.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(classifications).size());
        loader.reset();
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(classifications).size());
    }

    /**
     * Maps each bean to its classification's code path, keeping the list order.
     */
    private static List<String> codes(List<ClassificationListBean> beans) {
        List<String> codes = new ArrayList<>();
        for (ClassificationListBean bean : beans) {
            codes.add(bean.classification.getClassificationCodePath());
        }
        return codes;
    }
}
