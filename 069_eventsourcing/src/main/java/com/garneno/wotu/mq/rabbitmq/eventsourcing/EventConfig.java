/*
 * Settings holder with generated accessors. The nested Rabbitmq is created eagerly with port 5672
 * and vhost "/", so getRabbitmq is non-null until a setter replaces it.
 */
package com.garneno.wotu.mq.rabbitmq.eventsourcing;

import lombok.Data;

/**
 * 事件总线设置: RabbitMQ 连接、交换器、路由键与版本
 */
@Data
public class EventConfig {
    private Rabbitmq rabbitmq = new Rabbitmq();
    private String exchangeName;
    private String routeKey;
    private String version;

    @Data
    public static class Rabbitmq {
        private String host;
        private int port = 5672;
        private String username;
        private String password;
        private String vhost = "/";
    }
}
