/*
 * Holds the content of a plain text message as one string, and the length limit suggested in its
 * schema is not enforced.
 */
package com.garneno.wotu.middleware.ding.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingTextInfo implements Serializable {

    @Schema(name = "content", title = "消息内容", description = "消息内容，建议500字符以内。")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }
}
