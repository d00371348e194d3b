/*
 * GoldenGate message properties: the table and the operation type. @JSONField fixes the JSON keys
 * as GG_TABLE and GG_OPTYPE, whatever names would be derived from the hand-written accessors.
 */
package com.garneno.wotu.etl.core.kafkaRetry.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * GoldenGate 消息的属性
 */
public class OracleProperties {
    @JSONField(name = "GG_TABLE")
    private String GG_TABLE;
    @JSONField(name = "GG_OPTYPE")
    private String GG_OPTYPE;

    public String getGG_TABLE() {
        return GG_TABLE;
    }

    public void setGG_TABLE(String GG_TABLE) {
        this.GG_TABLE = GG_TABLE;
    }

    public String getGG_OPTYPE() {
        return GG_OPTYPE;
    }

    public void setGG_OPTYPE(String GG_OPTYPE) {
        this.GG_OPTYPE = GG_OPTYPE;
    }
}
