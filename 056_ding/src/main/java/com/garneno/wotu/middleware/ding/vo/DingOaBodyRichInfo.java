/*
 * Holds the single-line rich text of an OA message body as two strings, num and unit, serialized
 * under their own names.
 */
package com.garneno.wotu.middleware.ding.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingOaBodyRichInfo implements Serializable {

    @Schema(name = "unit", title = "单行富文本信息的单位", description = "单行富文本信息的单位。")
    private String unit;

    /**
     * Kept as a String, so no numeric check or formatting happens here.
     */
    @Schema(name = "num", title = "单行富文本信息的数目", description = "单行富文本信息的数目。")
    private String num;

    public String getUnit() {
        return unit;
    }

    public String getNum() {
        return num;
    }

    public void setUnit(final String unit) {
        this.unit = unit;
    }

    public void setNum(final String num) {
        this.num = num;
    }
}
