/*
 * A GoldenGate row: the table, its properties and its columns.
 */
package com.garneno.wotu.etl.core.kafkaRetry.entity;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.List;

/**
 * GoldenGate 消息中的一行
 */
@Data
public class OracleMsg {
    private String table;
    /**
     * fastjson reads this from the capitalised JSON key "Properties".
     */
    @JSONField(name = "Properties")
    private OracleProperties properties;
    private List<OracleCols> cols;
}
