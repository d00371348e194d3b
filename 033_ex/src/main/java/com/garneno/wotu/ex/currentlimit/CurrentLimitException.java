package com.garneno.wotu.ex.currentlimit;

/**
 * 限流异常
 */
public class CurrentLimitException extends RuntimeException {
}
