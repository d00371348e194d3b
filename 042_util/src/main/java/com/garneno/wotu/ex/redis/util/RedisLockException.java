package com.garneno.wotu.ex.redis.util;

import com.garneno.wotu.Conv;

/**
 * A lock that could not be taken, with a string code such as REDIS_LOCK_FAILED.
 */
public class RedisLockException extends Exception {
    private String code = "0";

    public RedisLockException(String message) {
        super(message);
    }

    public RedisLockException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The innermost stack frame of the exception.
     */
    public static String getTrace(Throwable e) {
        return Conv.asString(e.getStackTrace()[0]);
    }
}
