/*
 * Holds one template slot value. The no-argument constructor and setter allow bean-style filling;
 * the one-argument constructor sets the value directly.
 */
package com.garneno.wotu.middleware.wechat.vo;

import java.io.Serializable;

/**
 * 模板消息的一个数据项: {"value": "..."}.
 */
public class TemplateDataItem implements Serializable {
    private String value;

    public TemplateDataItem() {
    }

    public TemplateDataItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
