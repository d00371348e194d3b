/*
 * Has the same shape as TokenResponse, adding a TokenData data field to Response, but this field
 * is public.
 */
package com.garneno.wotu.middleware.i9.vo.todo;

import com.garneno.wotu.middleware.i9.vo.Response;

import java.io.Serializable;

public class TokenResult extends Response implements Serializable {
    public TokenData data;

    public TokenData getData() {
        return data;
    }

    public void setData(TokenData data) {
        this.data = data;
    }
}
