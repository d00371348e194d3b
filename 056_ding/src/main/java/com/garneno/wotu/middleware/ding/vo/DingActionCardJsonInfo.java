/*
 * Describes one button of the per-button card layout, its label and jump URL, sent as one element
 * of DingActionCardInfo's btn_json_list.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingActionCardJsonInfo implements Serializable {
    /**
     * 使用独立跳转ActionCard样式时的跳转链接，最长700个字符。
     */
    @Schema(name = "action_url", title = "使用独立跳转ActionCard样式时的跳转链接",
            description = "使用独立跳转ActionCard样式时的跳转链接，最长700个字符。")
    @JsonProperty("action_url")
    private String actionUrl;
    /**
     * 使用独立跳转ActionCard样式时的按钮的标题，最长20个字符。
     */
    @Schema(name = "title", title = "使用独立跳转ActionCard样式时的按钮的标题",
            description = "使用独立跳转ActionCard样式时的按钮的标题，最长20个字符。")
    private String title;

    /**
     * Plain accessors; the length limits in the field comments are not checked.
     */
    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Only actionUrl is renamed, to action_url; title keeps its Java name as its JSON key.
     */
    @JsonProperty("action_url")
    public void setActionUrl(final String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

}
