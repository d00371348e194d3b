/*
 * Holds the text card body of an outgoing message: title, description, target link and button
 * text. It is filled either through the setters or all at once by the four-argument constructor.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * <pre>
 * 微信消息文本卡片类
 * </pre>
 */
@Schema(description = "微信消息文本卡片类")
public class WxTextcard implements Serializable {
    /**
     * The length limits in the schema text are not checked here; strings of any length are stored
     * unchanged.
     */
    @Schema(name = "title", title = "标题", description = "不超过128个字节，超过会自动截断", required = true)
    private String title;

    @Schema(name = "description", title = "描述", description = "不超过512个字节，超过会自动截断", required = true)
    private String description;

    @Schema(name = "url", title = "点击后跳转的链接", description = "最长2048字节，请确保包含了协议头(http/https)", required = true)
    private String url;

    @Schema(name = "btntxt", title = "按钮文字", description = " 默认为“详情”， 不超过4个文字，超过自动截断。", required = false, maxLength = 4)
    private String btntxt;


    /**
     * Leaves every field null; WxMsgInfo uses this constructor for its default textcard.
     */
    public WxTextcard() {}

    /**
     * Assigns the arguments in the order title, description, url, btntxt, without any checks.
     */
    public WxTextcard(String title, String description, String url, String btntxt) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.btntxt = btntxt;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getBtntxt() {
        return btntxt;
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

    public void setBtntxt(final String btntxt) {
        this.btntxt = btntxt;
    }

}
