/*
 * Link table pairing a Classification row with a Qualification row;
 * Classification.getQualifications joins through it, and deleting either referenced row cascades
 * to the link.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ClassificationQualifications", id = "_id")
public class ClassificationQualifications extends Model {

    @Column(name = "classification",  onDelete = Column.ForeignKeyAction.CASCADE )
    public Classification classification;

    @Column(name = "qualification",  onDelete = Column.ForeignKeyAction.CASCADE )
    public Qualification qualification;

}
