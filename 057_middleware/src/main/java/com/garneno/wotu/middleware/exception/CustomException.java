/*
 * Unchecked exception tagged with a CustomExceptionType. getErrCode reads the code from the type,
 * so the type must be non-null. getErrMsg returns the message given at construction, the same text
 * getMessage returns.
 */
package com.garneno.wotu.middleware.exception;

import com.garneno.wotu.middleware.enums.CustomExceptionType;

/**
 * 自定义异常，带异常类型和错误码
 */
public class CustomException extends RuntimeException {

    private final CustomExceptionType customExceptionType;

    private final String errMsg;

    public CustomException(CustomExceptionType customExceptionType, String errMsg) {
        super(errMsg);
        this.customExceptionType = customExceptionType;
        this.errMsg = errMsg;
    }

    public CustomExceptionType getCustomExceptionType() {
        return customExceptionType;
    }

    public int getErrCode() {
        return customExceptionType.getErrCode();
    }

    public String getErrMsg() {
        return errMsg;
    }
}
