/*
 * Holds the media id of an image; it is the image section of a message, used when msgtype is
 * image.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingImageInfo implements Serializable {


    /**
     * 媒体文件mediaid，建议宽600像素 x 400像素，宽高比3 : 2。
     */
    @Schema(name = "media_id", title = "媒体文件",
            description = "媒体文件mediaid，建议宽600像素 x 400像素，宽高比3 : 2。")
    @JsonProperty("media_id")
    private String mediaId;

    public String getMediaId() {
        return this.mediaId;
    }

    /**
     * The setter and the field both use media_id, so reading and writing agree; the size and ratio
     * advice is not checked.
     */
    @JsonProperty("media_id")
    public void setMediaId(final String mediaId) {
        this.mediaId = mediaId;
    }
}
