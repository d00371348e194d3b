/*
 * BaseException subtype that takes only a message, never a cause.
 */
package com.garneno.wotu.base.exception;

/**
 * 定时任务调用异常
 */
public class JobException extends BaseException {

    public JobException(String message) {
        super(message);
    }
}
