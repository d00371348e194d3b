/*
 * Holds a voice message, a media file id under media_id plus its duration, serialized by Jackson.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingVoiceInfo implements Serializable {

    /**
     * A String, so the schema's rule of a positive integer under 60 is neither parsed nor checked
     * here.
     */
    @Schema(name = "duration", title = "音频时长", description = "正整数，小于60，表示音频时长。")
    private String duration;

    @Schema(name = "media_id", title = "媒体文件", description = "媒体文件ID。")
    @JsonProperty("media_id")
    private String mediaId;

    public String getDuration() {
        return duration;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setDuration(final String duration) {
        this.duration = duration;
    }

    @JsonProperty("media_id")
    public void setMediaId(final String mediaId) {
        this.mediaId = mediaId;
    }
}
