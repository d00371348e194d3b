/*
 * Holds the account settings for a send: an app id plus eId, pub and pubSercet, the last three
 * copied from MsgConstants each time an instance is built, with setters to override them per
 * instance.
 */
package com.garneno.wotu.middleware.i9.vo.pub;

import com.garneno.wotu.middleware.i9.constants.MsgConstants;

import java.io.Serializable;

public class PubAccModel implements Serializable {
    private String appId = "YOUR_APP_ID";
    /**
     * Field initializers read the constants at construction, so changing an instance through its
     * setters never alters MsgConstants.
     */
    private String eId = MsgConstants.EID;
    private String pub = MsgConstants.PUB;
    private String pubSercet = MsgConstants.PUB_SERCET;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEId(String eId) {
        this.eId = eId;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public void setPubSercet(String pubSercet) {
        this.pubSercet = pubSercet;
    }

    public String getAppId() {
        return appId;
    }

    public String getEId() {
        return eId;
    }

    public String getPub() {
        return pub;
    }

    public String getPubSercet() {
        return pubSercet;
    }
}
