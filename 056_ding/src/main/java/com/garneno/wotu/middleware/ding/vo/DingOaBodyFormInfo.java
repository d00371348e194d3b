/*
 * Holds one key/value pair of an OA message body form. Both fields are plain strings serialized
 * under their own names, and neither is checked.
 */
package com.garneno.wotu.middleware.ding.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息模板")
public class DingOaBodyFormInfo implements Serializable {

    @Schema(name = "value", title = "消息体的关键字对应的值", description = "消息体的关键字对应的值。")
    private String value;

    @Schema(name = "key", title = "消息体的关键字", description = "消息体的关键字。")
    private String key;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setKey(final String key) {
        this.key = key;
    }
}
