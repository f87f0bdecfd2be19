/*
 * Stores one block of info content from the server as a row: a title, page text, a sort position
 * and deleted and hide flags, each mapped from a JSON key and saved as a column. serverId
 * identifies the block across syncs.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "InfoBlock", id = "_id")
public class InfoBlock extends Model {

    /**
     * Kept as a column and returned as is; nothing in this class acts on it.
     */
    @Column(name = "deleted")
    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    @Column(name = "hideFlag")
    @Expose
    @SerializedName("hideFlag")
    private boolean hideFlag;

    @Column(name = "page")
    @Expose
    @SerializedName("page")
    private String page;

    /**
     * A repeated serverId makes SQLite delete the old row and insert the new one, which keeps one
     * row per server block.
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

    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;

    public String getPage() {
        return page;
    }

    public long getServerId() {
        return serverId;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isHideFlag() {
        return hideFlag;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setHideFlag(boolean hideFlag) {
        this.hideFlag = hideFlag;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
