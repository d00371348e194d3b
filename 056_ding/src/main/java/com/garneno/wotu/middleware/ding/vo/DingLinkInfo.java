/*
 * Holds the link section of a message: title, description text, click URL and picture URL. No
 * field carries @JsonProperty, so the JSON keys are the camelCase Java names, such as picUrl and
 * messageUrl. This differs from the snake_case keys used in sections like action_card.
 */
package com.garneno.wotu.middleware.ding.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingLinkInfo implements Serializable {

    /**
     * Serialized under the picUrl key; unlike the other fields, it has no documented limits.
     */
    @Schema(name = "picUrl")
    private String picUrl;
    /**
     * 消息点击链接地址，当发送消息为小程序时支持小程序跳转链接。
     */
    @Schema(name = "messageUrl", title = "消息点击链接地址",
            description = "消息点击链接地址，当发送消息为小程序时支持小程序跳转链接。")
    private String messageUrl;
    /**
     * 消息描述，建议500字符以内。
     */
    @Schema(name = "text", title = "消息描述",
            description = "消息描述，建议500字符以内。")
    private String text;
    /**
     * 消息标题，建议100字符以内。
     */
    @Schema(name = "title", title = "消息标题",
            description = "消息标题，建议100字符以内。")
    private String title;

    public String getPicUrl() {
        return this.picUrl;
    }

    public String getMessageUrl() {
        return this.messageUrl;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Setters store values as given; the advised lengths for text and title are not enforced.
     */
    public void setPicUrl(final String picUrl) {
        this.picUrl = picUrl;
    }

    public void setMessageUrl(final String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

}
