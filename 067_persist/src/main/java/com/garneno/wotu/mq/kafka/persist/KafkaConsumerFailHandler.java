/*
 * Provides the listener error handler registered as bean errorRetryHandler. When a Kafka listener
 * throws, it recovers topic, key and payload from the failed message, commits the consumer's
 * offsets, and republishes the payload through KafkaProducer to a retry topic. The retry topic is
 * the source topic plus _F_ and a counter, so a record from orders goes to orders_F_1, then
 * orders_F_2, and then stops. Batch payloads are only logged and committed, never republished.
 */
package com.garneno.wotu.mq.kafka.persist;

import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.listener.ConsumerAwareListenerErrorHandler;
import org.springframework.kafka.listener.ListenerExecutionFailedException;
import org.springframework.messaging.Message;
import org.springframework.stereotype.Component;

/**
 * kafka 消费错误处理
 *
 */
@Component
public class KafkaConsumerFailHandler {

    private static final Logger log = LoggerFactory.getLogger(KafkaConsumerFailHandler.class);

    /**
     * Used to republish failed payloads; its two-argument send throws, so the keyed three-argument
     * form is called below.
     */
    @Autowired
    private KafkaProducer kafkaProducer;

    //注册为Bean，message: 消息，e: 异常，consumer: 消费者
    @Bean("errorRetryHandler")
    public ConsumerAwareListenerErrorHandler consumerAwareErrorHandler() {
        return new ConsumerAwareListenerErrorHandler() {
            @Override
            public Object handleError(Message<?> message, ListenerExecutionFailedException e, Consumer<?, ?> consumer) {
                // The payload shape depends on the listener method: a plain String, a whole
                // ConsumerRecord, a List from a batch listener, or a converted object; each branch
                // below recovers topic, key and data for its shape.
                Object model = message.getPayload();
                String data = null;
                String topic = "";
                String key = "";
                if (model instanceof String) {
                    // For payloads that are not records, topic and key come from Spring Kafka's
                    // received-topic and received-key headers.
                    topic = Conv.NS(message.getHeaders().get("kafka_receivedTopic"));
                    key = Conv.NS(message.getHeaders().get("kafka_receivedMessageKey"));
                    data = (String) model;
                } else if (model instanceof ConsumerRecord){
                    ConsumerRecord consumerRecord = (ConsumerRecord) model;
                    topic = consumerRecord.topic();
                    key = (String) consumerRecord.key();
                    if (consumerRecord.value() instanceof String) {
                        // A String value is parsed to a map and serialised again, so in both
                        // record branches data ends up as JSON.
                        data = YvanUtil.toJson(YvanUtil.jsonToMap((String) consumerRecord.value()));
                    } else {
                        data = YvanUtil.toJson(consumerRecord.value());
                    }
                } else if(model instanceof List){
                    topic = Conv.NS(message.getHeaders().get("kafka_receivedTopic"));
                    key = Conv.NS(message.getHeaders().get("kafka_receivedMessageKey"));
                    log.info("==============【消费错误 重发 size {}】", ((List) model).size());
                    // Commits the offsets of the last poll so the batch is not redelivered; the
                    // early return skips the retry routing, so no batch item is republished.
                    consumer.commitAsync();
                    return null;
                } else {
                    topic = Conv.NS(message.getHeaders().get("kafka_receivedTopic"));
                    key = Conv.NS(message.getHeaders().get("kafka_receivedMessageKey"));

                    data = YvanUtil.toJson(model);
                }

                log.info("==============【消费错误 重发 top {}, key {}, e {}】" + data, topic, key, e.getMessage());
                // Committed before republishing, so the failed record is not redelivered from the
                // source topic, whatever happens to the send below.
                consumer.commitAsync();

                // 失败消息转发到重试主题：topic_F_1，再失败转发到 topic_F_2
                if (StringUtils.isNotBlank(topic)) {
                    // Splitting on the whole separator tells first failures from retries: orders
                    // gives [orders], orders_F_1 gives [orders, 1].
                    String[] splitArray = StringUtils.splitByWholeSeparator(topic, "_F_");

                    if (splitArray != null) {
                        // No suffix yet, so orders is forwarded to orders_F_1.
                        if (splitArray.length == 1) {
                            String failTopic = topic + "_F_" + 1;
                            kafkaProducer.send(failTopic, key, data);
                        } else if (splitArray.length == 2) {
                            String lastSplit = splitArray[splitArray.length - 1];
                            // A non-numeric suffix becomes -1 and is dropped; suffix 1 leads to
                            // orders_F_2; suffix 2 fails the < 2 test, so a failure on orders_F_2
                            // is only logged and committed.
                            int fialCount = Conv.asInteger(lastSplit, -1);
                            if (fialCount > 0) {
                                if (fialCount < 2) {
                                    String top = splitArray[0];
                                    fialCount++;
                                    String failTopic = top + "_F_" + fialCount;
                                    kafkaProducer.send(failTopic, key, data);
                                }
                            }
                        } else {
                            // More than one separator, as in a_F_b_F_1, is logged and not
                            // forwarded.
                            log.error("================>【异常重试 标识符 异常】");
                        }
                    }
                }

                // Returning instead of throwing marks the failure as handled for the listener
                // container.
                return null;
            }
        };
    }


}
