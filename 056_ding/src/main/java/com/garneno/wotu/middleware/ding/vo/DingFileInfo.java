/*
 * Holds the media id that references an uploaded file; it is the file section of a message, used
 * when msgtype is file.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 钉钉消息模板-文件类型
 */
@Schema(description = "钉钉消息模板")
public class DingFileInfo implements Serializable {

    /**
     * 媒体文件ID，引用的媒体文件最大10MB。
     */
    @Schema(name = "media_id", title = "媒体文件",
            description = "媒体文件ID，引用的媒体文件最大10MB。")
    @JsonProperty("media_id")
    private String mediaId;

    public String getMediaId() {
        return this.mediaId;
    }


    /**
     * Maps mediaId to the media_id key; the 10MB limit is not checked here.
     */
    @JsonProperty("media_id")
    public void setMediaId(final String mediaId) {
        this.mediaId = mediaId;
    }
}
