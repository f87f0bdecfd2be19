/*
 * Records a Classification as a favorite row and reads its chosen universal modifiers and
 * qualifications back through the UniversalModifierFavorite and QualificationFavorite link tables.
 * Because classification is declared ON DELETE CASCADE, deleting the Classification removes the
 * Favorite.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(name = "Favorite", id = "_id")
public class Favorite extends Model {
    @Column(name = "classification", onDelete = Column.ForeignKeyAction.CASCADE)
    public Classification classification;

    @Column(name = "creationDate")
    private Date creationDate;

    /**
     * Joins UniversalModifier with the link table and keeps rows whose favorite column equals this
     * Favorite's _id, ordered by intlId; an empty list means no link rows were saved for it.
     */
    public List<UniversalModifier> getUniversalModifiers(){
        return new Select().from(UniversalModifier.class)
                .innerJoin(UniversalModifierFavorite.class)
                .on("UniversalModifierFavorite.universalModifier = UniversalModifier._id")
                .where("UniversalModifierFavorite.favorite = ?", getId())
                .orderBy("UniversalModifier.intlId")
                .execute();
    }


    /**
     * Same join pattern over QualificationFavorite; results depend on link rows saved against this
     * Favorite's id.
     */
    public List<Qualification> getQualifications(){
        return new Select().from(Qualification.class)
                .innerJoin(QualificationFavorite.class)
                .on("QualificationFavorite.qualification = Qualification._id")
                .where("QualificationFavorite.favorite = ?", getId())
                .orderBy("Qualification.intlId")
                .execute();
    }

    public  Classification getClassification(){return classification;}
    public void setClassification(Classification classification){ this.classification = classification;}

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
