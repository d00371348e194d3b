/*
 * Plain holder with generated accessors for one operation-log entry: the called class and method,
 * the request details, the exception detail, and the start, finish and consuming times.
 */
package com.garneno.wotu.log.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作日志
 */
@Data
public class OptLogDTO {

    /**
     * 日志类型 OPT:操作 EX:异常
     */
    private String type;

    private String description;

    private String classPath;

    private String actionMethod;

    private String params;

    private String requestUri;

    private String httpMethod;

    private String requestIp;

    private String exDetail;

    private LocalDateTime startTime;

    private LocalDateTime finishTime;

    private Long consumingTime;
}
