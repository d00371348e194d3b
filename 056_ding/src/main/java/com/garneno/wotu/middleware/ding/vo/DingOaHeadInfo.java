/*
 * Holds the header of an OA message, its title text and its background colour, both serialized by
 * Jackson under their own names.
 */
package com.garneno.wotu.middleware.ding.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingOaHeadInfo implements Serializable {

    /**
     * Stored as given, and the eight-character format from the schema text is not checked here.
     */
    @Schema(name = "bgcolor", title = "消息头部的背景颜色", description = "消息头部的背景颜色。长度限制为8个英文字符，其中前2为表示透明度，后6位表示颜色值。不要添加0x。")
    private String bgcolor;

    @Schema(name = "text", title = "消息的头部标题", description = "消息的头部标题。")
    private String text;

    public String getBgcolor() {
        return bgcolor;
    }

    public String getText() {
        return text;
    }

    public void setBgcolor(final String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setText(final String text) {
        this.text = text;
    }
}
