/*
 * Result of a channel query; with no annotations Gson matches each field to the JSON key of the
 * same name, so opStatus, errorMsg, sessUid and channels must appear under exactly those keys.
 */
package com.mycompany.mywowtv.model;

import java.io.Serializable;
import java.util.List;

public class ResponseChannels implements Serializable
{
    private static final long serialVersionUID = 3742843651460760474L;
    private final String opStatus;
    private final String errorMsg;
    private final String sessUid;
    private final List<Channel> channels;

    public ResponseChannels(String opStatus, String errorMsg, String sessUid, List<Channel> channels) {
        this.opStatus = opStatus;
        this.errorMsg = errorMsg;
        this.sessUid = sessUid;
        this.channels = channels;
    }


    public List<Channel> getChannels() {
        return channels;
    }
    public String getSessUid() {
        return sessUid;
    }

    /**
     * CatsActivity treats the value "1" as success and otherwise shows errorMsg.
     */
    public String getOpstatus() {
        return opStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
