/*
 * Assembles an OA-style message from nested head, body and status-bar objects plus two
 * click-through URLs, for Jackson to write as JSON. The URL and status-bar fields map to
 * snake_case names, while head and body keep their Java names. Nothing here requires any of them
 * to be set.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingOaInfo implements Serializable {

    @Schema(name = "head", title = "消息头部内容", description = "消息头部内容。")
    private DingOaHeadInfo head;

    /**
     * Separate from message_url, so the PC target and the default click target can differ.
     */
    @Schema(name = "pc_message_url", title = "PC端点击消息时跳转到的地址", description = "PC端点击消息时跳转到的地址。")
    @JsonProperty("pc_message_url")
    private String pcMessageUrl;

    /**
     * Mapped as status_bar on both the field and the setter, and the two names must match.
     */
    @Schema(name = "status_bar", title = "消息状态栏", description = "消息状态栏，只支持接收者的userid列表，userid最多不能超过5个人。")
    @JsonProperty("status_bar")
    private DingOaStatusBarInfo statusBar;

    /**
     * Carries most of the visible content; see DingOaBodyInfo for its parts.
     */
    @Schema(name = "body", title = "消息体", description = "消息体。")
    private DingOaBodyInfo body;

    @Schema(name = "message_url", title = "消息点击链接地址", description = "消息点击链接地址，当发送消息为小程序时支持小程序跳转链接。")
    @JsonProperty("message_url")
    private String messageUrl;

    public DingOaHeadInfo getHead() {
        return head;
    }

    public String getPcMessageUrl() {
        return pcMessageUrl;
    }

    public DingOaStatusBarInfo getStatusBar() {
        return statusBar;
    }

    public DingOaBodyInfo getBody() {
        return body;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setHead(final DingOaHeadInfo head) {
        this.head = head;
    }

    @JsonProperty("pc_message_url")
    public void setPcMessageUrl(final String pcMessageUrl) {
        this.pcMessageUrl = pcMessageUrl;
    }

    @JsonProperty("status_bar")
    public void setStatusBar(final DingOaStatusBarInfo statusBar) {
        this.statusBar = statusBar;
    }

    public void setBody(final DingOaBodyInfo body) {
        this.body = body;
    }

    @JsonProperty("message_url")
    public void setMessageUrl(final String messageUrl) {
        this.messageUrl = messageUrl;
    }
}
