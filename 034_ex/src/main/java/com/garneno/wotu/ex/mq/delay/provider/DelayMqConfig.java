/*
 * Declares the broker objects the delayed sender needs, and only when
 * spring.rabbitmq.delay.provider is true. If the property is absent, nothing here is created. A
 * queue and a plugin-backed delayed exchange are built from the names in DelayMqProperties. The
 * binding bean joins them on the configured routing key and selects the two by bean name.
 */
package com.garneno.wotu.ex.mq.delay.provider;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.ex.mq.delay.DelayMqProperties;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@ConditionalOnProperty(
        prefix = "spring.rabbitmq.delay",
        name = {"provider"},
        havingValue = "true",
        matchIfMissing = false
)
@Component
public class DelayMqConfig {
    private static final Logger log = LoggerFactory.getLogger(DelayMqConfig.class);

    @Autowired
    private DelayMqProperties delayMqProperties;
    // 延迟队列

    @Bean("delayedQueue")
    public Queue delayedQueue() {
        // Spring AMQP's single-argument Queue is durable, not exclusive and not auto-deleted.
        return new Queue(delayMqProperties.getQueue());
    }

    // 自定义交换机(使用插件)
    @Bean("delayedExchange")
    public CustomExchange delayedExchange() {
        // Once a message's delay runs out, the exchange routes it as a direct exchange would, so
        // the sender's routing key must match the binding key exactly.
        Map<String, Object> args = new HashMap<>(1);
        // 自定义交换机的类型
        args.put("x-delayed-type", "direct");
        // Durable and not auto-deleted, so the exchange survives broker restarts and stays even
        // with no bindings.
        CustomExchange customExchange = new CustomExchange(delayMqProperties.getExchange(), "x-delayed-message", true,
                false, args);
        log.info("customExchange:{}", JSON.toJSONString(customExchange));

        return customExchange;
    }

    // 绑定队列到交换机
    @Bean
    public Binding bindingDelayedQueue(@Qualifier("delayedQueue") Queue delayedQueue,
                                       @Qualifier("delayedExchange") CustomExchange delayedExchange) {
        Binding binding = BindingBuilder.bind(delayedQueue).to(delayedExchange).with(delayMqProperties.getRoutingKey()).noargs();
        log.info("binding:{}", JSON.toJSONString(binding));
        return binding;
    }

}
