/*
 * One operation log entry, every field a string: method, arguments, result, cost, operator and
 * time, plus Elasticsearch index, type and id. Lombok provides a builder and both constructors.
 */
package com.garneno.wotu.ex.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 操作日志消息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OperationLogMessage {
    private String methodFullPathName;
    private String paramVal;
    private String note;
    private String returnVal;
    private String costTime;
    private String appName;
    private String esIndex;
    private String esType;
    private String esId;
    private String operator;
    private String operationTime;
}
