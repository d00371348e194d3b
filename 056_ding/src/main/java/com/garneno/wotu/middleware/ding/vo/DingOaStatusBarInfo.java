/*
 * Holds the status bar of an OA message, its text and its background colour. Both are mapped to
 * snake_case JSON names on the field and on the setter.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingOaStatusBarInfo implements Serializable {

    @Schema(name = "status_value", title = "状态栏文案", description = "状态栏文案。")
    @JsonProperty("status_value")
    private String statusValue;

    /**
     * Stored exactly as set, and the colour format suggested in the schema text is neither parsed
     * nor checked here.
     */
    @Schema(name = "status_bg", title = "状态栏背景色", description = "状态栏背景色，默认为黑色，推荐0xFF加六位颜色值。")
    @JsonProperty("status_bg")
    private String statusBg;

    public String getStatusValue() {
        return statusValue;
    }

    public String getStatusBg() {
        return statusBg;
    }

    @JsonProperty("status_value")
    public void setStatusValue(final String statusValue) {
        this.statusValue = statusValue;
    }

    @JsonProperty("status_bg")
    public void setStatusBg(final String statusBg) {
        this.statusBg = statusBg;
    }
}
