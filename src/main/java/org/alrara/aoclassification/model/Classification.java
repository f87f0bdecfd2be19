/*
 * Stores one node of the classification tree as a SQLite row through ActiveAndroid and also serves
 * as the Gson target for the server's JSON, so every field but serverQualifications carries both a
 * column name and a JSON key. Rows are matched across syncs by serverId, and three Media
 * references hang off each node. Qualifications arrive in serverQualifications, which is never
 * persisted, while getQualifications reads stored pairs from the ClassificationQualifications link
 * table, so those link rows must be saved separately before the method sees them. Tree position is
 * kept as plain values (level, parentId and code or name paths), not as a reference to a parent
 * row.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An element of the classification tree, with its associated {@link Media} items
 * (xRay, 3D model and illustration).
 */
@Table(name = "Classification", id = "_id")
public class Classification extends Model {

    // Not a database column: holds the qualifications delivered by the server.
    // The stored relation is kept in ClassificationQualifications.
    @Expose
    @SerializedName("qualifications")
    private List<Qualification> serverQualifications;

    /**
     * Inner-joins Qualification with the link table on the qualification id and keeps the pairs
     * whose classification column equals this row's _id, ordered by Qualification.intlId. It reads
     * only stored link rows and ignores serverQualifications, so a row whose links were never
     * written yields an empty list.
     */
    public List<Qualification> getQualifications(){
        return new Select().from(Qualification.class)
                .innerJoin(ClassificationQualifications.class)
                .on("ClassificationQualifications.qualification = Qualification._id")
                .where("ClassificationQualifications.classification = ?", getId())
                .orderBy("Qualification.intlId")
                .execute();
    }

    @Column(name = "classificationCode")
    @Expose
    @SerializedName("classCode")
    private String classificationCode;

    @Column(name = "classificationCodePath")
    @Expose
    @SerializedName("classCodePath")
    private String classificationCodePath;

    @Column(name = "classificationDescription")
    @Expose
    @SerializedName("description")
    private String classificationDescription;

    /**
     * Kept as a column and returned as is; nothing in this class acts on it.
     */
    @Column(name = "deleted")
    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    /**
     * Filled from the JSON key parentHideFlag, unlike InfoBlock, which reads hideFlag.
     */
    @Column(name = "hideFlag")
    @Expose
    @SerializedName("parentHideFlag")
    private boolean hideFlag;

    /**
     * Stored as the referenced Media row's id and declared ON DELETE CASCADE, so deleting that
     * Media row also deletes this Classification row; the same holds for model3d and xRayImage.
     */
    @Column(name = "illustration", onDelete = Column.ForeignKeyAction.CASCADE)
    @Expose
    @SerializedName("illustration")
    private Media illustration;

    @Column(name = "level")
    @Expose
    @SerializedName("level")
    private int level;

    @Column(name = "model3d", onDelete = Column.ForeignKeyAction.CASCADE)
    @Expose
    @SerializedName("modelDocu")
    private Media model3d;

    @Column(name = "name")
    @Expose
    @SerializedName("name")
    private String name;

    @Column(name = "oldClassCode")
    @Expose
    @SerializedName("oldClassCode")
    private String oldClassCode;

    @Column(name = "parentClassificationCodeList")
    @Expose
    @SerializedName("parentClassCodeList")
    private String parentClassificationCodeList;

    @Column(name = "parentClassificationCodePath")
    @Expose
    @SerializedName("parentClassCodePath")
    private String parentClassificationCodePath;

    /**
     * A plain number, not a foreign key, so nothing cascades through it; Gson leaves it 0 when the
     * JSON has no parentId.
     */
    @Column(name = "parentId")
    @Expose
    @SerializedName("parentId")
    private long parentId;

    @Column(name = "parentNamePath")
    @Expose
    @SerializedName("parentNamePath")
    private String parentNamePath;

    @Column(name = "plainDescription")
    @Expose
    @SerializedName("plainDescription")
    private String plainDescription;

    /**
     * Unique with ON CONFLICT REPLACE: inserting a row whose serverId already exists makes SQLite
     * delete the old row and insert this one, so re-syncing a server record overwrites it rather
     * than duplicating it.
     */
    @Column(name = "serverId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    private long serverId;

    @Column(name = "xRayImage", onDelete = Column.ForeignKeyAction.CASCADE)
    @Expose
    @SerializedName("xRayImage")
    private Media xRayImage;

    //------------------------ Getters ----------------------------

    public String getClassificationCode() {
        return classificationCode;
    }

    public String getClassificationCodePath() {
        return classificationCodePath;
    }

    public String getClassificationDescription() {
        return classificationDescription;
    }

    public Media getIllustration() {
        return illustration;
    }

    public int getLevel() {
        return level;
    }

    public Media getModel3d() {
        return model3d;
    }

    public String getName() {
        return name;
    }

    public String getOldClassCode() {
        return oldClassCode;
    }

    public String getParentClassificationCodeList() {
        return parentClassificationCodeList;
    }

    public String getParentClassificationCodePath() {
        return parentClassificationCodePath;
    }

    public long getParentId() {
        return parentId;
    }

    public String getParentNamePath() {
        return parentNamePath;
    }

    public String getPlainDescription() {
        return plainDescription;
    }

    public long getServerId() {
        return serverId;
    }

    /**
     * Returns only what Gson or setServerQualifications put there; it stays null for instances
     * loaded from the database, since the field has no column.
     */
    public List<Qualification> getServerQualifications() {
        return serverQualifications;
    }

    public Media getxRayImage() {
        return xRayImage;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isHideFlag() {
        return hideFlag;
    }

    //------------------- Setters --------------------------------------

    public void setClassificationCode(String classificationCode) {
        this.classificationCode = classificationCode;
    }

    public void setClassificationCodePath(String classificationCodePath) {
        this.classificationCodePath = classificationCodePath;
    }

    public void setClassificationDescription(String classificationDescription) {
        this.classificationDescription = classificationDescription;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setHideFlag(boolean hideFlag) {
        this.hideFlag = hideFlag;
    }

    public void setIllustration(Media illustration) {
        this.illustration = illustration;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setModel3d(Media model3d) {
        this.model3d = model3d;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldClassCode(String oldClassCode) {
        this.oldClassCode = oldClassCode;
    }

    public void setParentClassificationCodeList(String parentClassificationCodeList) {
        this.parentClassificationCodeList = parentClassificationCodeList;
    }

    public void setParentClassificationCodePath(String parentClassificationCodePath) {
        this.parentClassificationCodePath = parentClassificationCodePath;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setParentNamePath(String parentNamePath) {
        this.parentNamePath = parentNamePath;
    }

    public void setPlainDescription(String plainDescription) {
        this.plainDescription = plainDescription;
    }

    /**
     * Changing this on a saved row and saving again can collide with another row of the same
     * serverId, which REPLACE resolves by deleting that other row.
     */
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * Only updates the in-memory list; persisting qualifications means writing
     * ClassificationQualifications rows.
     */
    public void setServerQualifications(List<Qualification> serverQualifications) {
        this.serverQualifications = serverQualifications;
    }

    public void setxRayImage(Media xRayImage) {
        this.xRayImage = xRayImage;
    }
}
