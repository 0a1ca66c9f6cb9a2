/*
 * Wraps a list of channels read from the JSON key "chans" and can be Java-serialized; the getter
 * returns the same list reference the constructor received.
 */
package com.mycompany.mywowtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    private static final long serialVersionUID = 2748375861171625737L;
    @Expose
    @SerializedName("chans")
    private final List<Channel> chans;

    public Data(List<Channel> chans) {
        this.chans = chans;
    }

    public List<Channel> getChannels() {
        return chans;
    }
}
