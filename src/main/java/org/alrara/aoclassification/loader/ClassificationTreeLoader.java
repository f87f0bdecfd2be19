/*
 * Builds a tree of ClassificationListBean nodes from the database, rooted either at the top level
 * or at one classification. A null parentId gives a root bean with no classification, whose
 * children are the level-0 classifications, plus the home page info blocks that have entries. A
 * non-null parentId gives the bean for that classification and its subtree. getRestBean is static,
 * so FavoriteLoader reuses it outside the loader lifecycle.
 */
package org.alrara.aoclassification.loader;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.InfoBlock;
import org.alrara.aoclassification.model.InfoEntry;

public class ClassificationTreeLoader extends ContentAsyncLoader<ClassificationListBean> {
    /**
     * The serverId of the subtree root, or null for the whole tree with home info blocks.
     */
    private final Long parentId;

    public ClassificationTreeLoader(Context context, final Long parentId) {
        super(context);
        this.parentId = parentId;

        // With syncing on, no observers are added, so imports during a sync do not fire a reload
        // for every changed row.
        if(!(new UserStorage(getContext()).loadSyncing())) {
            registerEntityObserver(Classification.class);
            registerEntityObserver(InfoBlock.class);
            registerEntityObserver(InfoEntry.class);
        }
        registerContentObservers();
    }

    @Override
    public ClassificationListBean loadInBackground() {

        return getRestBean(parentId);
    }

    public static ClassificationListBean getRestBean(Long parentId) {

        // Root case. For example, level-0 classifications A and B, with A having child A1, give
        // root.childs = [A, B] and A.childs = [A1], and A1's parentBean points back to A's bean.
        if(parentId == null) {
            List<Classification> classifications = (new Select())
                    .from(Classification.class)
                    .where("level = 0 AND hideFlag == ?", false)
                    .orderBy("classificationCode")
                    .execute();
            ClassificationListBean bean = new ClassificationListBean();
            List<ClassificationListBean> classificationListBeanList = new ArrayList<>();
            for (Classification classification : classifications) {
                ClassificationListBean tempBean = new ClassificationListBean();
                tempBean.classification = classification;
                tempBean.childs = getChilds(tempBean);
                // The top-level nodes point back to the synthetic root bean, which has no
                // classification.
                tempBean.parentBean = bean;
                classificationListBeanList.add(tempBean);
            }
            bean.childs = classificationListBeanList;
            List<InfoBlockListBean> infoBlockListBeans = new ArrayList<>();
            List<InfoBlock> infoBlocks = (new Select())
                    .from(InfoBlock.class)
                    .where("page == ? AND hideFlag == ?", "home", false)
                    .orderBy("sort")
                    .execute();
            for(InfoBlock infoBlock : infoBlocks) {
                InfoBlockListBean tempBean = new InfoBlockListBean();
                tempBean.infoBlock = infoBlock;
                tempBean.infoEntryList = (new Select())
                        .from(InfoEntry.class)
                        .where("blockId == ?", infoBlock.getServerId())
                        .orderBy("sort")
                        .execute();
                // Blocks with no entries are dropped, so every block in the result has at least
                // one entry.
                if(tempBean.infoEntryList.size() > 0) {
                    infoBlockListBeans.add(tempBean);
                }
            }
            bean.infoBlockListBeans = infoBlockListBeans;
            return bean;
        } else {
            Classification classification = (new Select())
                    .from(Classification.class)
                    .where("serverId = ? AND hideFlag == ?", parentId, false)
                    .orderBy("classificationCode")
                    .executeSingle();
            // If no visible classification has this serverId, an empty bean is returned:
            // classification and childs stay null and parentBean is not set.
            ClassificationListBean bean = new ClassificationListBean();
            if(classification != null) {
                bean.classification = classification;
                bean.childs = getChilds(bean);
            }
            return bean;
        }
    }

    /**
     * Depth-first recursion that runs one query per node and orders siblings by
     * classificationCode. It stops at classifications with no visible children, and a bean with no
     * classification gets an empty list.
     */
    private static List<ClassificationListBean> getChilds(ClassificationListBean parentBean) {
        List<ClassificationListBean> classificationBeanList = new ArrayList<>();
        if(parentBean.classification != null) {
            List<Classification> childs = (new Select())
                    .from(Classification.class)
                    .where("parentId = ? AND hideFlag == ?", parentBean.classification.getServerId(), false)
                    .orderBy("classificationCode")
                    .execute();
            for (Classification child : childs) {
                ClassificationListBean bean = new ClassificationListBean();
                bean.classification = child;
                bean.childs = getChilds(bean);
                bean.parentBean = parentBean;
                classificationBeanList.add(bean);
            }
        }
        return classificationBeanList;
    }

    @Override
    protected boolean shouldForceLoad() {
        return false;
    }

    /**
     * Unlike the base class, every start runs a fresh load: the cached result is not delivered
     * first, observers are not re-registered here, and shouldForceLoad is not consulted.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onReleaseResources(ClassificationListBean classificationListBean) {

    }
}
