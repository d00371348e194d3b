/*
 * Sends JSON payloads to a configured delayed-message exchange with a per-message delay, looking
 * up the exchange and routing key by queue name in the delay configuration.
 */
package com.garneno.wotu.ex.mq.delay;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

public class DelayMqProvider<T> {

    private static final Logger log = LoggerFactory.getLogger(DelayMqProvider.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private DelayMqProperties delayMqProperties;


    /**
     * Every config whose queue equals queueName gets one send; if none match, nothing is sent and
     * no error is raised. The payload is serialized with fastjson and encoded as UTF-8 bytes.
     */
    public void sendDelayMsg(T t, Integer delayTime, String queueName) {
        for (DelayMqProperties.DelayConfig delayConfig : delayMqProperties.getConfigs()) {
            if (delayConfig.getQueue().equals(queueName)) {
                String msg = JSON.toJSONString(t);
                log.info("DelayMqProvider.sendDelayMsg message:{} delayTime:{}", msg, delayTime);
                MessageProperties messageProperties = new MessageProperties();
                messageProperties.setContentType("application/json");
                Message message = new Message(msg.getBytes(StandardCharsets.UTF_8), messageProperties);
                rabbitTemplate.convertAndSend(delayConfig.getExchange(), delayConfig.getRoutingKey(), message, messagePostProcessor -> {
                    // setDelay writes the x-delay header, which the delayed-message exchange reads
                    // as milliseconds before routing the message.
                    messagePostProcessor.getMessageProperties().setDelay(delayTime);
                    return messagePostProcessor;
                });
            }
        }
    }

}
