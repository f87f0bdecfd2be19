package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file of a classification (illustration, xRay image or 3D model), downloaded from filePath
 * into the app's images directory under filename.
 */
@Table(name = "Media", id = "_id")
public class Media extends Model {

    @Column(name = "checksum")
    @Expose
    @SerializedName("checksum")
    private String checksum;

    /**
     * Not sent by the server: set to checksum once the file is downloaded, so a file is
     * downloaded again only when its checksum changes.
     */
    @Column(name = "checksumDownloaded")
    private String checksumDownloaded;

    @Column(name = "deleted")
    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    @Column(name = "filename")
    @Expose
    @SerializedName("filename")
    private String filename;

    /**
     * The download URL.
     */
    @Column(name = "filePath")
    @Expose
    @SerializedName("filePath")
    private String filePath;

    @Column(name = "label")
    @Expose
    @SerializedName("label")
    private String label;

    /**
     * Unique with REPLACE: another save with the same serverId replaces the stored row, and the
     * classifications referring to the replaced row are deleted with it.
     */
    @Column(name = "serverId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    private long serverId;

    @Column(name = "type")
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Identifies the file during sync: a classification's media is matched on it.
     */
    @Column(name = "uuid")
    @Expose
    @SerializedName("uuid")
    private String uuid;

    public String getChecksum() {
        return checksum;
    }

    public String getChecksumDownloaded() {
        return checksumDownloaded;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLabel() {
        return label;
    }

    public long getServerId() {
        return serverId;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setChecksumDownloaded(String checksumDownloaded) {
        this.checksumDownloaded = checksumDownloaded;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
