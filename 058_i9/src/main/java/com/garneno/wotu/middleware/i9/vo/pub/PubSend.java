/*
 * Assembles a complete send request from a PubDataFrom sender, one or more PubDataTo recipient
 * groups, a PubDataMsg body and an integer type. It also carries the HTTP method and endpoint
 * address, which default to POST and a fixed send address and are plain fields with setters.
 */
package com.garneno.wotu.middleware.i9.vo.pub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PubSend implements Serializable {

    private PubDataFrom from;
    private List<PubDataTo> to;
    private Integer type;
    private PubDataMsg msg;
    private String method = "POST";
    private String urlFormat = "https://yunzhijia.com/pubacc/pubsendV2";

    /**
     * The single recipient group goes into a new mutable list, so more groups can be added through
     * getTo(), while setTo replaces the whole list.
     */
    public PubSend(PubDataFrom from, PubDataTo to, PubDataMsg msg, Integer type) {
        this.from = from;
        this.to = new ArrayList<>();
        this.to.add(to);
        this.msg = msg;
        this.type=type;
    }

    public void setFrom(PubDataFrom from) {
        this.from = from;
    }

    public void setTo(List<PubDataTo> to) {
        this.to = to;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setMsg(PubDataMsg msg) {
        this.msg = msg;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrlFormat(String urlFormat) {
        this.urlFormat = urlFormat;
    }

    public PubDataFrom getFrom() {
        return from;
    }

    public List<PubDataTo> getTo() {
        return to;
    }

    public Integer getType() {
        return type;
    }

    public PubDataMsg getMsg() {
        return msg;
    }

    public String getMethod() {
        return method;
    }

    public String getUrlFormat() {
        return urlFormat;
    }

}
