/*
 * Stores one entry of info content as a row: title, text and its plain form, sort position,
 * deleted flag and a block id, each mapped from JSON by Gson and saved by ActiveAndroid. blockId
 * is a boxed Long, so it stays null when the JSON omits it, and as a plain column it carries no
 * foreign-key cascade.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "InfoEntry", id = "_id")
public class InfoEntry extends Model {

    // Set when deserialized. blockId is used to link between Entry and Block.
    @Column(name = "blockId")
    @Expose
    @SerializedName("blockId")
    private Long blockId;

    @Column(name = "deleted")
    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    @Column(name = "plainText")
    @Expose
    @SerializedName("plainText")
    private String plainText;

    /**
     * Unique with ON CONFLICT REPLACE, so a second entry with the same serverId replaces the
     * stored row rather than duplicating it.
     */
    @Column(name = "serverId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    private long serverId;

    /**
     * Read from the JSON key sortOrder; Gson leaves it 0 when the key is absent.
     */
    @Column(name = "sort")
    @Expose
    @SerializedName("sortOrder")
    private int sort;

    @Column(name = "text")
    @Expose
    @SerializedName("text")
    private String text;

    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * Returns null, not 0, when no block id was set; callers must check before unboxing.
     */
    public Long getBlockId() {
        return blockId;
    }

    public String getPlainText() {
        return plainText;
    }

    public long getServerId() {
        return serverId;
    }

    public int getSort() {
        return sort;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setBlockId(Long blockId) {
        this.blockId = blockId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
