/*
 * Holds one entry of a news message: title, description, click-through url and picture url. In
 * send, title is the only field checked, and it must be non-empty for every article. The Schema
 * annotations document byte limits and required flags for API documentation, but the code itself
 * does not enforce those limits.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 图文消息
 */
@Schema(description = "微信消息图文类")
public class Article implements Serializable {
    @Schema(name = "title", title = "标题", description = "不超过128个字节，超过会自动截断", required = true)
    private String title;
    @Schema(name = "description", title = "描述", description = "不超过512个字节，超过会自动截断", required = false)
    private String description;
    @Schema(name = "url", title = "点击后跳转的链接", description = "最长2048字节，请确保包含了协议头(http/https)", required = true)
    private String url;
    @Schema(name = "picurl", title = "图文消息的图片链接", description = "最长2048字节，支持JPG、PNG格式，较好的效果为大图 1068*455，小图150*150。", required = false)
    private String picurl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setPicurl(final String picurl) {
        this.picurl = picurl;
    }
}
