package com.garneno.wotu.security.api;

/**
 * 封装 API 错误码
 */
public interface IErrorCode {

    /**
     * 获取错误码
     * @return
     */
    int getCode();

    /**
     * 获取错误消息
     * @return
     */
    String getMessage();

}
