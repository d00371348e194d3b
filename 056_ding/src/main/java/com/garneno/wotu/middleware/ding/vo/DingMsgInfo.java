/*
 * Carries the message body of a request: msgtype names the kind of message, and one matching
 * section holds its content. DingServiceImpl.send checks msgtype against its accepted list. For
 * text it also checks that the text section and its content are present; other sections pass
 * through unchecked. Every section is a plain nullable field, so several can be set at once.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 钉钉消息模板
 */
@Schema(description = "钉钉消息模板")
public class DingMsgInfo implements Serializable {
    @Schema(name = "voice", title = "语音消息", description = "语音消息")
    private DingVoiceInfo voice;
    @Schema(name = "image", title = "图片消息", description = "图片消息")
    private DingImageInfo image;
    @Schema(name = "oa", title = "OA消息", description = "OA消息")
    private DingOaInfo oa;
    @Schema(name = "file", title = "文件消息", description = "文件消息")
    private DingFileInfo file;
    /**
     * Only action_card needs renaming; the keys of the other sections match their Java field
     * names.
     */
    @Schema(name = "action_card", title = "卡片消息", description = "卡片消息")
    @JsonProperty("action_card")
    private DingActionCardInfo actionCard;
    @Schema(name = "link", title = "链接消息", description = "链接消息")
    private DingLinkInfo link;
    @Schema(name = "markdown", title = "Markdown消息", description = "Markdown消息")
    private DingMarkdownInfo markdown;
    /**
     * Required, with non-empty content, when msgtype is text. send rejects a null section with one
     * error and empty content with another.
     */
    @Schema(name = "text", title = "文本消息", description = "文本消息")
    private DingTextInfo text;
    /**
     * Must equal one of DingServiceImpl's STR_ constants, for example "text" or "action_card". The
     * action_card key and the msgtype value share that spelling.
     */
    @Schema(name = "msgtype", title = "消息类型", description = "消息类型")
    private String msgtype;



    public DingVoiceInfo getVoice() {
        return this.voice;
    }

    public DingImageInfo getImage() {
        return this.image;
    }

    public DingOaInfo getOa() {
        return this.oa;
    }

    public DingFileInfo getFile() {
        return this.file;
    }

    public DingActionCardInfo getActionCard() {
        return this.actionCard;
    }

    public DingLinkInfo getLink() {
        return this.link;
    }

    public DingMarkdownInfo getMarkdown() {
        return this.markdown;
    }

    public DingTextInfo getText() {
        return this.text;
    }

    public String getMsgtype() {
        return this.msgtype;
    }

    public void setVoice(final DingVoiceInfo voice) {
        this.voice = voice;
    }

    public void setImage(final DingImageInfo image) {
        this.image = image;
    }

    public void setOa(final DingOaInfo oa) {
        this.oa = oa;
    }

    public void setFile(final DingFileInfo file) {
        this.file = file;
    }

    @JsonProperty("action_card")
    public void setActionCard(final DingActionCardInfo actionCard) {
        this.actionCard = actionCard;
    }

    public void setLink(final DingLinkInfo link) {
        this.link = link;
    }

    public void setMarkdown(final DingMarkdownInfo markdown) {
        this.markdown = markdown;
    }

    public void setText(final DingTextInfo text) {
        this.text = text;
    }

    public void setMsgtype(final String msgtype) {
        this.msgtype = msgtype;
    }
}
