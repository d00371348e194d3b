/*
 * Sends messages like RabbitTemplate, plus a before-publish step that stamps the publisher's
 * version header.
 */
package com.garneno.wotu.mq.rabbitmq.eventsourcing;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * 事件发布模板: 每条事件消息带上发布方的版本(消息头 version)
 */
public class EventTemplate extends RabbitTemplate {
    private String version;

    public EventTemplate(ConnectionFactory connectionFactory) {
        super(connectionFactory);
        setBeforePublishPostProcessors(message -> {
            // The lambda reads the field at send time, so setVersion also affects later sends; a
            // null version adds no header.
            if (version != null) {
                message.getMessageProperties().setHeader("version", version);
            }
            return message;
        });
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
