/*
 * Link table tying a Favorite to a Qualification; Favorite.getQualifications reads through it, and
 * deleting either side cascades to the link row.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "QualificationFavorite", id = "_id")
public class QualificationFavorite extends Model {
    @Column(name = "favorite", onDelete = Column.ForeignKeyAction.CASCADE)
    public Favorite favorite;

    @Column(name = "qualification", onDelete = Column.ForeignKeyAction.CASCADE)
    public Qualification qualification;
}
