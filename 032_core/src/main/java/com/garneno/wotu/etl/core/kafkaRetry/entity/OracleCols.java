/*
 * One column of a GoldenGate row: its name and its values before and after the change.
 */
package com.garneno.wotu.etl.core.kafkaRetry.entity;

import lombok.Data;

/**
 * GoldenGate 消息中的一列
 */
@Data
public class OracleCols {
    private String name;
    private Object before;
    private Object after;
}
