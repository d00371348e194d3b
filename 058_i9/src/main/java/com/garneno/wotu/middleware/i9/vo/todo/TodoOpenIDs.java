/*
 * Wraps a single user openId so that a list of them can be sent as the params entries of
 * GeneratetodoExInfo.
 */
package com.garneno.wotu.middleware.i9.vo.todo;

import java.io.Serializable;

public class TodoOpenIDs implements Serializable {
    /**
     * 用户的openId
     */
    public String openId;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public TodoOpenIDs() {
    }

    public TodoOpenIDs(String openId) {
        this.openId = openId;
    }
}
