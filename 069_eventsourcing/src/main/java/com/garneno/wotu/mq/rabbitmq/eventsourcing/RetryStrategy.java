package com.garneno.wotu.mq.rabbitmq.eventsourcing;

/**
 * 事件处理失败后的重试方式
 */
public enum RetryStrategy {
    /** 失败的事件放回同一队列再处理 */
    SAME
}
