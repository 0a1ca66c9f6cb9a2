/*
 * Holds one channel as received from the server, with Gson mapping each JSON key onto the field of
 * the same name. The id and name can be changed after construction, while the URL, linkst and
 * chanUid stay fixed, and the picture address is derived from the id.
 */
package com.mycompany.mywowtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel implements Serializable
{
    @SerializedName("chanId")
    private String chanId;
    @SerializedName("chanName")
    private String chanName;
    @SerializedName("chanUrl")
    private final String chanUrl;
    @SerializedName("linkst")
    private final String linkst;
    @SerializedName("chanUid")
    private final String chanUid;

    public Channel(String chanId, String chanName, String chanUrl, String linkst, String chanUid) {
        this.chanId = chanId;
        this.chanName = chanName;
        this.chanUrl = chanUrl;
        this.linkst = linkst;
        this.chanUid = chanUid;
    }

    public String getId() {
        return chanId;
    }

    public void setId(String id) {
        this.chanId = id;
    }

    public String getName() {
        return chanName;
    }

    public void setName(String name) {
        this.chanName = name;
    }

    public String getUrl() {
        return chanUrl;
    }

    public String getLinkst() {
        return linkst;
    }

    public String getChanUid() {
        return chanUid;
    }

    /**
     * Builds the thumbnail address from the id with a fixed base and a "_1.png" suffix, so id "42"
     * ends in Images/42_1.png and a null id yields "null_1.png".
     */
    public String getPicture()
    {
        return ("http://api.service.example/apps/Images/"+chanId+"_1.png");
    }
}
