/*
 * Plain holder with generated accessors, for the request and failure location placed in
 * RestResponse's error field. errorLineId reads 0 when unset.
 */
package com.garneno.wotu.middleware.vo;

import lombok.Data;

/**
 * 异常时返回的请求和出错位置信息
 */
@Data
public class RestResponseError {

    private String url;

    private String requestMethod;

    private String requestBody;

    private String requestIp;

    private String localIp;

    private String exceptionClass;

    private String errorFileName;

    private String errorMethod;

    private int errorLineId;

    private String detailMsg;

    private String trace;
}
