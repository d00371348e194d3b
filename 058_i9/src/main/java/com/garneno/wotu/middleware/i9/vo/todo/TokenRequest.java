/*
 * Builds the body of an access-token request from the eId, secret and scope in MsgConstants plus a
 * millisecond timestamp. It also keeps the request method, endpoint address, obtained access token
 * and expiry beside them. Jackson ignores those last four, so its output carries only eId, secret,
 * scope and timestamp.
 */
package com.garneno.wotu.middleware.i9.vo.todo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garneno.wotu.middleware.i9.constants.MsgConstants;

import java.io.Serializable;
import java.util.Date;

public class TokenRequest implements Serializable {
    private String eId = MsgConstants.EID;
    /**
     * eId对应secret
     */
    private String secret = MsgConstants.EID_SECRET;
    /**
     * eId对应scope
     */
    private String scope = MsgConstants.EID_SCOPE;
    /**
     * 当前请求时间
     */
    private Long timestamp = System.currentTimeMillis();
    /**
     * 用户令牌
     */
    @JsonIgnore
    private String accessToken;
    /**
     * 到期时间
     */
    @JsonIgnore
    private Date expireTime;
    /**
     * 请求资源方法
     */
    @JsonIgnore
    private String method = "POST";

    /**
     * 请求资源地址
     */
    @JsonIgnore
    private String urlFormat = "https://www.yunzhijia.com/gateway/oauth2/token/getAccessToken";

    public void setEId(String eId) {
        this.eId = eId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * The timestamp is taken when the object is built, so a reused instance sends its old time
     * unless this setter refreshes it.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonIgnore
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @JsonIgnore
    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    @JsonIgnore
    public void setMethod(String method) {
        this.method = method;
    }

    @JsonIgnore
    public void setUrlFormat(String urlFormat) {
        this.urlFormat = urlFormat;
    }

    public String getEId() {
        return eId;
    }

    public String getSecret() {
        return secret;
    }

    public String getScope() {
        return scope;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public String getMethod() {
        return method;
    }

    public String getUrlFormat() {
        return urlFormat;
    }
}
