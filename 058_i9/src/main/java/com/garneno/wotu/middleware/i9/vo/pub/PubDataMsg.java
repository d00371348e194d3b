/*
 * Builds the message body of a send request in one of two shapes: a text message with a link, or a
 * model-numbered message carrying a list of PubPicModel items. The text form rewrites the link by
 * appending an opentype parameter and a ran parameter built from the current time in milliseconds.
 * PubSend holds one instance as its msg.
 */
package com.garneno.wotu.middleware.i9.vo.pub;

import com.garneno.wotu.Conv;
import com.garneno.wotu.StringUtils;

import java.io.Serializable;
import java.util.List;

public class PubDataMsg implements Serializable {
    private String appid;
    private String text;
    private String url;
    private String sourceid;
    private Integer todo ;
    private Integer model;
    private List<PubPicModel> list;

    public PubDataMsg(String appid, String text, String url, String sourceid, Integer todo) {
        this.text = text;
        if(!StringUtils.isNullOrEmpty(url)) {
            this.appid = appid;
            //功能代号（opentype）为110
            String params = "opentype=110&ran=" + Conv.NS(System.currentTimeMillis());

            // The separator depends on whether a query string already exists: "a.html" becomes
            // "a.html?opentype=110&ran=…", while "a.html?x=1" becomes
            // "a.html?x=1&opentype=110&ran=…".
            this.url = url.contains("?")? url+"&"+ params:url+"?"+ params;
            this.sourceid = sourceid;
            this.todo=todo;
        }
    }

    /**
     * This form leaves appid, text and url null, and stores the list reference as given rather
     * than a copy.
     */
    public PubDataMsg(Integer model, Integer todo, String sourceId, List<PubPicModel> list) {
        this.model = model;
        this.sourceid = sourceId;
        this.todo=todo;
        this.list=list;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public void setTodo(Integer todo) {
        this.todo = todo;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public void setList(List<PubPicModel> list) {
        this.list = list;
    }

    public String getAppid() {
        return appid;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceid() {
        return sourceid;
    }

    public Integer getTodo() {
        return todo;
    }

    public Integer getModel() {
        return model;
    }

    public List<PubPicModel> getList() {
        return list;
    }
}
