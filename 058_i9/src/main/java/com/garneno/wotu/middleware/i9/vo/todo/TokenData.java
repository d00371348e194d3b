/*
 * Holds a token payload: an access token, an expireIn count and a refresh token. TokenResponse and
 * TokenResult each carry one as their data field.
 */
package com.garneno.wotu.middleware.i9.vo.todo;

import java.io.Serializable;

public class TokenData implements Serializable {
    private String accessToken;
    private Integer expireIn;
    private String refreshToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpireIn(Integer expireIn) {
        this.expireIn = expireIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpireIn() {
        return expireIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
