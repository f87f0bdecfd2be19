/*
 * Builds, off the main thread, everything needed to add a favorite under one classification: the
 * classification whose serverId equals parentId, its qualifications, and all universal modifiers
 * not marked deleted. Both lists are sorted with their comparators before the bean is returned. No
 * entity observers are registered, so table changes do not trigger a reload, and a restart reuses
 * the cached bean unless content was flagged as changed.
 */
package org.alrara.aoclassification.loader;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.Collections;

import org.alrara.aoclassification.model.AddFavoriteRestBean;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.ui.helpers.QualificationNaturalOrderComparator;
import org.alrara.aoclassification.ui.helpers.UniversalModifiersNaturalOrderComparator;

public class AddFavoriteLoader extends ContentAsyncLoader<AddFavoriteRestBean> {
    private final Long parentId;

    public AddFavoriteLoader(Context context, Long parentId) {
        super(context);
        this.parentId = parentId;
    }

    @Override
    public AddFavoriteRestBean loadInBackground() {
        AddFavoriteRestBean bean = new AddFavoriteRestBean();
        // parentId is matched against serverId, the id the other loaders also use for links, not
        // the local row id.
        bean.classification = new Select().from(Classification.class).where("serverId = ?", parentId).executeSingle();
        bean.qualifications = bean.classification.getQualifications();
        bean.universalModifierList = new Select().from(UniversalModifier.class).where("deleted = ?", false).execute();
        Collections.sort(bean.qualifications, new QualificationNaturalOrderComparator());
        Collections.sort(bean.universalModifierList, new UniversalModifiersNaturalOrderComparator());
        return bean;
    }

    @Override
    protected boolean shouldForceLoad() {
        return false;
    }

    /**
     * Nothing to free; the bean only holds query results.
     */
    @Override
    protected void onReleaseResources(AddFavoriteRestBean addFavoriteRestBean) {

    }
}
