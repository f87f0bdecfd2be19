/*
 * Holds one imprint text received from the server, mapped from JSON by Gson and stored by
 * ActiveAndroid together with its server id.
 */
package org.alrara.aoclassification.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "Imprint", id = "_id")
public class Imprint extends Model {

    @Column( name = "imprintText")
    @Expose
    @SerializedName( "imprintText" )
    private String imprintText;

    /**
     * Unique with ON CONFLICT REPLACE, so saving an imprint with an existing serverId replaces
     * that row instead of adding a second.
     */
    @Column(name = "serverId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    private long serverId;

    public String getImprintText(){
        return imprintText;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

}
