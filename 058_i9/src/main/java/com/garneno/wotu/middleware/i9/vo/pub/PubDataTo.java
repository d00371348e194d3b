/*
 * Names one recipient group of a send request: a no value and a list of user identifiers, the list
 * stored by reference as passed. PubSend's constructor wraps a single instance in its to list.
 */
package com.garneno.wotu.middleware.i9.vo.pub;

import java.io.Serializable;
import java.util.List;

public class PubDataTo implements Serializable {
    private String no;
    private List<String> user;

    public PubDataTo(String no, List<String> user) {
        this.no = no;
        this.user = user;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setUser(List<String> user) {
        this.user = user;
    }

    public String getNo() {
        return no;
    }

    public List<String> getUser() {
        return user;
    }
}
