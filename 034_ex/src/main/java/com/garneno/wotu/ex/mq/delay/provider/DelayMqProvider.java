/*
 * Publishes a delayed message. The payload is serialized to a JSON string and sent to the
 * configured delayed exchange with the configured routing key, and a delay is set on the message
 * properties. The bean exists only when spring.rabbitmq.delay.provider is true, which is the same
 * condition that declares the exchange, queue and binding it sends to.
 */
package com.garneno.wotu.ex.mq.delay.provider;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.ex.mq.delay.DelayMqProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@ConditionalOnProperty(
        prefix = "spring.rabbitmq.delay",
        name = {"provider"},
        havingValue = "true",
        matchIfMissing = false
)
@Component("flatDelayMqProvider")
public class DelayMqProvider<T> {
    private static final Logger log = LoggerFactory.getLogger(DelayMqProvider.class);
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private DelayMqProperties delayMqProperties;

    /**
     * 发送延迟消息
     *
     * @param delayTime 延迟时间(毫秒)
     */
    public void sendDelayMsg(T message, Integer delayTime) {
        final String msg = JSON.toJSONString(message);
        log.info("DelayMqProvider.sendDelayMsg message:{} delayTime:{}", msg, delayTime);
        //给延迟队列发送消息
        rabbitTemplate.convertAndSend(delayMqProperties.getExchange(),
                delayMqProperties.getRoutingKey(), msg, messagePostProcessor ->
                {
                    // 消息延迟时间(毫秒)
                    messagePostProcessor.getMessageProperties().setDelay(delayTime);
                    // The delay travels as a message header read by the exchange. For example, a
                    // delayTime of 60000 holds the message about one minute before it is routed to
                    // the bound queue.
                    return messagePostProcessor;
                });
    }
}
