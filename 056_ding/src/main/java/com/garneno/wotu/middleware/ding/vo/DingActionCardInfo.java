/*
 * Holds the card section of a message request, which supports two layouts. In the whole-card
 * layout, a jump is set by single_title together with single_url. In the per-button layout, jumps
 * are set by btn_orientation together with btn_json_list. The paired fields are described as
 * required together, but nothing here enforces it; the class only stores values. Jackson's
 * @JsonProperty on the fields and setters maps the camelCase names to the snake_case keys.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

/**
 * 卡片消息（跳转卡片样式）。
 */
@Schema(description = "钉钉消息模板")
public class DingActionCardInfo implements Serializable {
    /**
     * 使用独立跳转ActionCard样式时的按钮列表；必须与btn_orientation同时设置，且长度不超过1000字符。
     */
    @Schema(name = "btn_json_list", title = "使用独立跳转ActionCard样式时的按钮列表",
            description = "使用独立跳转ActionCard样式时的按钮列表；必须与btn_orientation同时设置，且长度不超过1000字符。")
    @JsonProperty("btn_json_list")
    private List<DingActionCardJsonInfo> btnJsonList;
    /**
     * 消息点击链接地址，当发送消息为小程序时支持小程序跳转链接，最长500个字符。
     */
    @Schema(name = "single_url", title = "消息点击链接地址",
            description = "消息点击链接地址，当发送消息为小程序时支持小程序跳转链接，最长500个字符。")
    @JsonProperty("single_url")
    private String singleUrl;
    /**
     * 使用独立跳转ActionCard样式时的按钮排列方式：0：竖直排列 1：横向排列
     * 必须与btn_json_list同时设置。
     */
    @Schema(name = "btn_orientation", title = "使用独立跳转ActionCard样式时的按钮排列方式",
            description = "使用独立跳转ActionCard样式时的按钮排列方式：0：竖直排列 1：横向排列 必须与btn_json_list同时设置。")
    @JsonProperty("btn_orientation")
    private String btnOrientation;
    /**
     * 使用整体跳转ActionCard样式时的标题，必须与single_url同时设置，最长20个字符。
     */
    @Schema(name = "single_title", title = "使用整体跳转ActionCard样式时的标题",
            description = "使用整体跳转ActionCard样式时的标题。必须与single_url同时设置，最长20个字符。")
    @JsonProperty("single_title")
    private String singleTitle;
    /**
     * 消息内容，支持markdown，语法参考标准markdown语法。建议1000个字符以内。
     */
    @Schema(name = "markdown", title = "消息内容",
            description = "消息内容，支持markdown，语法参考标准markdown语法。建议1000个字符以内。")
    private String markdown;
    /**
     * 透出到会话列表和通知的文案。
     */
    @Schema(name = "title", title = "透出到会话列表和通知的文案",
            description = "透出到会话列表和通知的文案。")
    private String title;

    public List<DingActionCardJsonInfo> getBtnJsonList() {
        return this.btnJsonList;
    }

    public String getSingleUrl() {
        return this.singleUrl;
    }

    /**
     * Kept as a String, so the orientation travels as the text "0" or "1" rather than as a number.
     */
    public String getBtnOrientation() {
        return this.btnOrientation;
    }

    public String getSingleTitle() {
        return this.singleTitle;
    }

    public String getMarkdown() {
        return this.markdown;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Setters repeat the snake_case name so that deserialization reads btn_json_list rather than
     * btnJsonList.
     */
    @JsonProperty("btn_json_list")
    public void setBtnJsonList(final List<DingActionCardJsonInfo> btnJsonList) {
        this.btnJsonList = btnJsonList;
    }

    @JsonProperty("single_url")
    public void setSingleUrl(final String singleUrl) {
        this.singleUrl = singleUrl;
    }

    @JsonProperty("btn_orientation")
    public void setBtnOrientation(final String btnOrientation) {
        this.btnOrientation = btnOrientation;
    }

    @JsonProperty("single_title")
    public void setSingleTitle(final String singleTitle) {
        this.singleTitle = singleTitle;
    }

    /**
     * markdown and title need no renaming, because their Java and JSON names already match.
     */
    public void setMarkdown(final String markdown) {
        this.markdown = markdown;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
