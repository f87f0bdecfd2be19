/*
 * Link table tying a Favorite to a UniversalModifier; Favorite.getUniversalModifiers reads through
 * it, and deleting either side cascades to the link row.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "UniversalModifierFavorite", id = "_id")
public class UniversalModifierFavorite extends Model {
    @Column(name = "favorite", onDelete = Column.ForeignKeyAction.CASCADE)
    public Favorite favorite;

    @Column(name = "universalModifier", onDelete = Column.ForeignKeyAction.CASCADE)
    public UniversalModifier universalModifier;
}
