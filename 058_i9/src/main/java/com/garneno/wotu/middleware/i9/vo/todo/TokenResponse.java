/*
 * Extends Response with a private TokenData data field holding the token payload, read and written
 * through accessors.
 */
package com.garneno.wotu.middleware.i9.vo.todo;

import com.garneno.wotu.middleware.i9.vo.Response;

import java.io.Serializable;

public class TokenResponse extends Response implements Serializable {

    private TokenData data;

    public void setData(TokenData data) {
        this.data = data;
    }

    public TokenData getData() {
        return data;
    }
}
