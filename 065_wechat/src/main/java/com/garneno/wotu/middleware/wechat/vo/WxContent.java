/*
 * Holds the content string of a corporate text message; send rejects a text message whose content
 * is null or empty.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 文本消息
 */
@Schema(description = "微信消息文本类")
public class WxContent implements Serializable {
    @Schema(name = "content", title = "消息内容", description = "消息内容，最长不超过2048个字节，超过将截断,字段可以支持换行、以及A标签，即可打开自定义的网页（可参考以上示例代码）(注意：换行符请用转义过的\\n)", required = true)
    private String content;

    /**
     * Creates an empty instance to be filled later through setContent, while the other constructor
     * sets the content at once.
     */
    public WxContent() {
    }

    public WxContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }
}
