/*
 * Holds the fields for creating a to-do item: app id, link, source id, content, title, tag id,
 * header image and the recipients' open ids. Recipients are written under the JSON key params for
 * both fastjson and Jackson. The access token rides along on the object without entering the
 * serialized body. Only appId and headImg have defaults.
 */
package com.garneno.wotu.middleware.i9.vo.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GeneratetodoExInfo implements Serializable {
    private String appId = "YOUR_APP_ID";
    private String url;
    private String sourceId;
    private String content;
    private String title;
    private String tagId;
    private String headImg = "https://www.yunzhijia.com/pubacc/public/data/17/12/23/ZZRtoktR.png";
    /**
     * Both annotations are needed because each library reads its own marker; the setter repeats
     * the Jackson name so that reading JSON also uses params.
     */
    @JSONField(name = "params")
    @JsonProperty("params")
    private List<TodoOpenIDs> openIds;

    /**
     * Excluded from fastjson output and ignored by Jackson in both directions, so callers can
     * reach the token only through the getter.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    private String accesstoken;

    public String getAppId() {
        return appId;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getTagId() {
        return tagId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public List<TodoOpenIDs> getOpenIds() {
        return openIds;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    @JsonProperty(value = "params")
    public void setOpenIds(List<TodoOpenIDs> openIds) {
        this.openIds = openIds;
    }

    @JsonIgnore
    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }
}
