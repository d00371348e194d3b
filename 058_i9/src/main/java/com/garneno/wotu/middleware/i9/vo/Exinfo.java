/*
 * Holds an app's id, secret, scope and timestamp. Secret and scope default from MsgConstants. The
 * timestamp is fixed when the object is built, not when it is used, and stays so until
 * setTimestamp replaces it.
 */
package com.garneno.wotu.middleware.i9.vo;

import com.garneno.wotu.middleware.i9.constants.MsgConstants;

import java.io.Serializable;

public class Exinfo implements Serializable {
    // 应用id
    private String appId = "YOUR_APP_ID";
    // 应用秘钥
    private String secret  = MsgConstants.APP_SECRET;
    private String scope = MsgConstants.APP_SCOPE;
    // 时间戳
    private long timestamp = System.currentTimeMillis();

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getScope() {
        return scope;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }
}
