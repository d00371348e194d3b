package com.garneno.wotu.ex.mq.delay;

/**
 * mq消息消费后的Action
 */
public enum Action {
    /**
     * 消息处理成功，确认消息
     */
    ACCEPT,
    /**
     * 消息类型不匹配，重新入队列由其他消费者处理
     */
    RETRY,
    /**
     * 消息失败。不重新入队列，进入死信队列或丢弃
     */
    REJECT,
    /**
     * 忽略。待重新恢复后消费
     */
    PASS;
}
