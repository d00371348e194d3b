/*
 * Describes the body block of an OA-style message: plain text fields plus a nested form pair and a
 * nested rich line, serialized by Jackson. file_count is the only renamed property. Limits in the
 * schema text, such as title length or shown lines, are not enforced by this class.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingOaBodyInfo implements Serializable {

    /**
     * A String, not a number, so the count goes over the wire as text exactly as set.
     */
    @Schema(name = "file_count", title = "自定义的附件数目", description = "自定义的附件数目。此数字仅供显示，钉钉不作验证。")
    @JsonProperty("file_count")
    private String fileCount;

    @Schema(name = "image", title = "消息体中的图片", description = "消息体中的图片，支持图片资源@mediaId。建议宽600像素 x 400像素，宽高比3 : 2。")
    private String image;

    /**
     * Holds a single DingOaBodyFormInfo, so this field carries one key/value pair per body.
     */
    @Schema(name = "form", title = "消息体的表单", description = "消息体的表单，最多显示6个，超过会被隐藏。")
    private DingOaBodyFormInfo form;

    @Schema(name = "author", title = "自定义的作者名字", description = "自定义的作者名字。")
    private String author;

    /**
     * Nested DingOaBodyRichInfo, whose num and unit are both strings.
     */
    @Schema(name = "rich", title = "单行富文本信息", description = "单行富文本信息。")
    private DingOaBodyRichInfo rich;

    @Schema(name = "title", title = "消息体的标题", description = "消息体的标题，建议50个字符以内。")
    private String title;

    @Schema(name = "content", title = "消息体的内容", description = "消息体的内容，最多显示3行。")
    private String content;

    public String getFileCount() {
        return fileCount;
    }

    public String getImage() {
        return image;
    }

    public DingOaBodyFormInfo getForm() {
        return form;
    }

    public String getAuthor() {
        return author;
    }

    public DingOaBodyRichInfo getRich() {
        return rich;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @JsonProperty("file_count")
    public void setFileCount(final String fileCount) {
        this.fileCount = fileCount;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setForm(final DingOaBodyFormInfo form) {
        this.form = form;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public void setRich(final DingOaBodyRichInfo rich) {
        this.rich = rich;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setContent(final String content) {
        this.content = content;
    }
}
