/*
 * Lists the four outcomes a consumer can return, which BaseDelayMqConsumer maps to ack, retry,
 * discard or requeue.
 */
package com.garneno.wotu.ex.rabbitmq.delay;

@SuppressWarnings("all")
public enum Action {
    /**
     * 消费成功
     */
    ACCEPT,
    /**
     * 需要重新处理
     */
    RETRY,
    /**
     * 直接丢弃
     */
    REJECT,
    /**
     * 继续处理，下个消费者可以处理
     */
    PASS
}
