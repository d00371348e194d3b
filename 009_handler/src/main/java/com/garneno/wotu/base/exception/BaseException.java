/*
 * Unchecked base exception carrying a message and optionally a cause; subclasses such as
 * JobException inherit both.
 */
package com.garneno.wotu.base.exception;

/**
 * 程序异常，由 BaseExceptionHandler 转为失败结果
 */
public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
