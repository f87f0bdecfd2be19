package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A qualification of a classification, linked through ClassificationQualifications and chosen
 * for favorites through QualificationFavorite.
 */
@Table(name = "Qualification", id = "_id")
public class Qualification extends Model {

    @Column(name = "deleted")
    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    /**
     * The international code shown next to the name; lists are ordered by it.
     */
    @Column(name = "intlId")
    @Expose
    @SerializedName("intlId")
    private String intlId;

    @Column(name = "name")
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Unique with REPLACE: another save with the same serverId replaces the stored row.
     */
    @Column(name = "serverId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    private long serverId;

    public String getIntlId() {
        return intlId;
    }

    public String getName() {
        return name;
    }

    public long getServerId() {
        return serverId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setIntlId(String intlId) {
        this.intlId = intlId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
