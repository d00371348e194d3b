/*
 * Holds the reply to an access token request: the return code and its text, the token, and the
 * token's lifetime in seconds, as a bean with getters and setters.
 */
package com.garneno.wotu.middleware.wechat.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 微信获取token返回类
 */
@Schema(description = "微信获取token返回类")
public class WxTokenResponse implements Serializable {
    @Schema(name = "errcode", title = "返回码", description = "返回码")
    private int errcode;
    @Schema(name = "errmsg", title = "对返回码的文本描述内容", description = "对返回码的文本描述内容")
    private String errmsg;
    @Schema(name = "access_token", title = "返回凭证", description = "返回凭证")
    @JsonProperty("access_token")
    private String accessToken;
    /**
     * The lifetime in seconds, held as an int; for example, 7200 means two hours. No expiry time
     * is computed here.
     */
    @Schema(name = "expires_in", title = "凭证的有效时间（秒）", description = "凭证的有效时间（秒）")
    private int expires_in;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setErrcode(final int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(final String errmsg) {
        this.errmsg = errmsg;
    }

    @JsonProperty("access_token")
    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires_in(final int expires_in) {
        this.expires_in = expires_in;
    }

}
