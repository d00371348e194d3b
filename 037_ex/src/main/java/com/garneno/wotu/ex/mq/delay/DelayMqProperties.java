/*
 * Holds the delayed RabbitMQ queue settings bound from spring.rabbitmq.delay: an enable flag kept
 * as a String, a list of per-queue entries, and a single queue, exchange and routing key triple.
 * Each per-queue entry carries its own retry settings for the delay queue and its error queue,
 * plus consumer class names.
 */
package com.garneno.wotu.ex.mq.delay;

import java.time.Duration;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.rabbitmq.delay")
@Data
public class DelayMqProperties {
    /** 是否启用延迟队列,默认不启用**/
    private String enable;
    /** 需要延迟的队列配置 **/
    private List<DelayConfig> configs;
    /** 034 的单队列延迟配置: 队列名称、交换器、路由键 **/
    private String queue;
    private String exchange;
    private String routingKey;

    /**
     * enableErrorQueue defaults to false while both retry flags default to true; retry and
     * errorQueueRetry have no default, so they stay null unless configured.
     */
    @Data
    public static class DelayConfig {
        /** 队列名称 **/
        private String queue;
        /** 交换器 **/
        private String exchange;
        /** 路由键 **/
        private String routingKey;
        /** 是否启用错误队列 **/
        private Boolean enableErrorQueue = false;
        /** 是否启用延迟队列重试,默认启用 **/
        private Boolean enableRetry = true;
        /** 是否启用错误队列重试,默认启用 **/
        private Boolean enableErrorQueueRetry = true;
        /** 延迟队列重试配置 **/
        private Retry retry;
        /** 错误队列重试配置 **/
        private ErrorQueueRetry errorQueueRetry;
        /** 延迟队列消费者处理类名 **/
        private String consumer;
        /** 错误队列消费者处理类名 **/
        private String errorConsumer;

    }

    /**
     * The defaults are a first interval of 60,000 ms, a multiplier of 1 and a ceiling of
     * 21,600,000 ms.
     */
    @Data
    public static class Retry {
        /** 最大重试次数. **/
        private int maxAttempts = 3;
        /**
         * 第一次重试的时间间隔,默认一分钟
         */
        private Duration initialInterval = Duration.ofMillis(1 * 60 * 1000L);

        /**
         * 时间间隔乘数
         */
        private double multiplier = 1;

        /**
         * 时间间隔最大值,默认6小时
         */
        private Duration maxInterval = Duration.ofMillis(6 * 60 * 60 * 1000L);
    }

    /**
     * Same fields and defaults as Retry, but bound separately so the error queue can be tuned on
     * its own.
     */
    @Data
    public static class ErrorQueueRetry {
        /** 最大重试次数. **/
        private int maxAttempts = 3;
        /**
         * 第一次重试的时间间隔,默认一分钟
         */
        private Duration initialInterval = Duration.ofMillis(1 * 60 * 1000L);

        /**
         * 时间间隔乘数
         */
        private double multiplier = 1;

        /**
         * 时间间隔最大值,默认6小时
         */
        private Duration maxInterval = Duration.ofMillis(6 * 60 * 60 * 1000L);
    }

}
