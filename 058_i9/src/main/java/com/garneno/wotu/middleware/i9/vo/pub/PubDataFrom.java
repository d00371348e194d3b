/*
 * Carries the sender block of a send request as five strings, no, pub, pubtoken, nonce and time,
 * all filled by the one constructor and then readable or replaceable through accessors. PubSend
 * keeps one of these as its from part.
 */
package com.garneno.wotu.middleware.i9.vo.pub;

import java.io.Serializable;

public class PubDataFrom implements Serializable {
    private String no;
    private String pub;
    private String pubtoken;
    private String nonce;
    private String time;

    /**
     * There is no default constructor, so every instance starts from explicit values; nothing is
     * checked, so any argument may be null.
     */
    public PubDataFrom(String no, String pub, String pubtoken, String nonce, String time) {
        this.no = no;
        this.pub = pub;
        this.pubtoken = pubtoken;
        this.nonce = nonce;
        this.time = time;
    }


    public void setNo(String no) {
        this.no = no;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public void setPubtoken(String pubtoken) {
        this.pubtoken = pubtoken;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNo() {
        return no;
    }

    public String getPub() {
        return pub;
    }

    public String getPubtoken() {
        return pubtoken;
    }

    public String getNonce() {
        return nonce;
    }

    public String getTime() {
        return time;
    }
}
