/*
 * Lists favorites newest first by creationDate, each paired with the subtree of its classification
 * built by ClassificationTreeLoader.getRestBean. Favorites whose classification is hidden are left
 * out. Only the Favorite table is observed, so changes to classifications alone do not refresh
 * this list.
 */
package org.alrara.aoclassification.loader;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Favorite;

public class FavoriteLoader extends ContentAsyncLoader<List<FavoriteListBean>> {

    public FavoriteLoader(Context context) {
        super(context);
        if(!(new UserStorage(getContext())).loadSyncing()) {
            registerEntityObserver(Favorite.class);
        }
        registerContentObservers();
    }

    @Override
    public List<FavoriteListBean> loadInBackground() {
        List<FavoriteListBean> favoriteListBeanList = new ArrayList<>();
        List<Favorite> favorites = (new Select())
                .from(Favorite.class)
                .orderBy("creationDate DESC")
                .execute();
        for (Favorite favorite : favorites) {
            FavoriteListBean bean = new FavoriteListBean();
            bean.favorite = favorite;
            if(!favorite.getClassification().isHideFlag()) {
                // The classification is already known to be visible here, so getRestBean finds it
                // by serverId and returns its subtree.
                bean.classificationListBean = ClassificationTreeLoader.getRestBean(favorite.getClassification().getServerId());
                favoriteListBeanList.add(bean);
            }
        }
        return favoriteListBeanList;
    }

    @Override
    protected boolean shouldForceLoad() {
        return false;
    }

    @Override
    protected void onReleaseResources(List<FavoriteListBean> favoriteListBeans) {

    }
}
