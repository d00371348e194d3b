/*
 * Holds the markdown section of a message, made up of the markdown body and the title shown in the
 * conversation list. Its keys are the plain Java names text and title.
 */
package com.garneno.wotu.middleware.ding.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingMarkdownInfo implements Serializable {
    /**
     * markdown格式的消息，最大不超过5000字符。
     */
    @Schema(name = "text", title = "markdown格式的消息",
            description = "markdown格式的消息，最大不超过5000字符。")
    private String text;
    /**
     * 首屏会话透出的展示内容。
     */
    @Schema(name = "title", title = "首屏会话透出的展示内容",
            description = "首屏会话透出的展示内容。")
    private String title;

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The 5000-character limit on text is not checked when the value is set.
     */
    public void setText(final String text) {
        this.text = text;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

}
