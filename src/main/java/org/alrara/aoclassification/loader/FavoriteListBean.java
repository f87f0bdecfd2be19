/*
 * Pairs one favorite with the classification subtree it refers to.
 */
package org.alrara.aoclassification.loader;

import org.alrara.aoclassification.model.Favorite;

public class FavoriteListBean {
    public Favorite favorite;
    public ClassificationListBean classificationListBean;
}
