package com.garneno.wotu.ex.mq.delay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.exception.BusinessException;
import com.garneno.wotu.ex.mq.delay.consumer.DelayMqConsumerManager;
import com.rabbitmq.client.GetResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/** J59: 034's flat delay queue and DelayMqConsumerManager's ack / requeue. */
public class FlatDelayMqTest extends ApplicationTest {
    @Autowired
    DelayMqProperties delayMqProperties;
    @Autowired
    @Qualifier("delayedQueue")
    Queue delayedQueue;
    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    RabbitAdmin rabbitAdmin;

    public static class Order {
        public String orderId;
    }

    private List<String> consumeOne(String queue) {
        List<String> got = new ArrayList<>();
        rabbitTemplate.execute(channel -> {
            GetResponse response = null;
            for (int i = 0; i < 50 && response == null; i++) {
                response = channel.basicGet(queue, false);
                if (response == null) {
                    Thread.sleep(100);
                }
            }
            MessageProperties properties = new MessageProperties();
            properties.setDeliveryTag(response.getEnvelope().getDeliveryTag());
            DelayMqConsumerManager.onMessage("test", new Message(response.getBody(), properties), channel, Order.class,
                    new DelayMqConsumerManager.IMessageCallback<Order>() {
                        public void onBusiness(Order order) {
                            got.add(order.orderId);
                        }

                        public void onBusinessException(BusinessException e) {
                        }
                    });
            return null;
        });
        return got;
    }

    @Test
    void consumerManagerAcksOrRequeues() {
        String queue = delayMqProperties.getQueue();
        assertEquals(queue, delayedQueue.getName());
        rabbitAdmin.purgeQueue(queue, false);

        rabbitTemplate.send("", queue, new Message("{\"orderId\":\"C3\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("C3"), consumeOne(queue));
        assertNull(rabbitTemplate.receive(queue, 1000));

        rabbitTemplate.send("", queue, new Message("not json".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of(), consumeOne(queue));
        Message requeued = rabbitTemplate.receive(queue, 5000);
        assertNotNull(requeued);
        assertEquals("not json", new String(requeued.getBody(), StandardCharsets.UTF_8));
    }
}
