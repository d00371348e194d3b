/*
 * Checks the flat delay queue end to end on RabbitMQ. consumeOne pulls messages one at a time and
 * hands them to DelayMqConsumerManager.onMessage, which acks them, requeues a first failure and
 * drops a second. sendDelayed times an order sent through flatDelayMqProvider until consumeOne has
 * it. The single test purges the queue first and runs its steps in order, each leaving the queue
 * empty for the next.
 */
package com.garneno.wotu.ex.mq.delay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.exception.BusinessException;
import com.garneno.wotu.ex.mq.delay.consumer.DelayMqConsumerManager;
import com.garneno.wotu.ex.mq.delay.provider.DelayMqProvider;
import com.rabbitmq.client.GetResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 034's flat delay queue and DelayMqConsumerManager's ack / requeue; flatDelayMqProvider's messages
 * reach the queue after their delay.
 */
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
    @Autowired
    @Qualifier("flatDelayMqProvider")
    DelayMqProvider<Order> flatDelayMqProvider;

    public static class Order {
        public String orderId;
    }

    /**
     * Polls with manual acknowledgement up to 50 times, 100 ms apart, giving a message about five
     * seconds to arrive. Returns the collected order ids, which stay empty when the body cannot be
     * handled.
     */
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
            // An AMQP acknowledgement or requeue names the delivery by its tag on this channel, so
            // the tag is copied along with the redelivered flag.
            properties.setDeliveryTag(response.getEnvelope().getDeliveryTag());
            properties.setRedelivered(response.getEnvelope().isRedeliver());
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

    /** Milliseconds from sending through flatDelayMqProvider until the consumer has the order. */
    private long sendDelayed(String queue, String orderId, int delay) {
        Order order = new Order();
        order.orderId = orderId;
        long start = System.nanoTime();
        flatDelayMqProvider.sendDelayMsg(order, delay);
        assertEquals(List.of(orderId), consumeOne(queue));
        // The time covers both the broker's delay and consumeOne's 100 ms polling steps.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Test
    void consumerManagerAcksOrRequeues() {
        String queue = delayMqProperties.getQueue();
        assertEquals(queue, delayedQueue.getName());
        // Purging drops messages left from earlier runs, which would otherwise be consumed in
        // place of the ones sent here.
        rabbitAdmin.purgeQueue(queue, false);

        // The default exchange routes by queue name, so this message skips the delay and arrives
        // at once.
        rabbitTemplate.send("", queue, new Message("{\"orderId\":\"C3\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("C3"), consumeOne(queue));
        // Nothing is left after a second, so the order was acknowledged rather than requeued.
        assertNull(rabbitTemplate.receive(queue, 1000));

        // a message that fails comes back once, and is dropped when it fails again
        rabbitTemplate.send("", queue, new Message("not json".getBytes(StandardCharsets.UTF_8)));
        // The body is not JSON, so parsing fails. The first pull returns it to the queue, and the
        // second takes the redelivery and discards it.
        assertEquals(List.of(), consumeOne(queue));
        assertEquals(List.of(), consumeOne(queue));
        assertNull(rabbitTemplate.receive(queue, 1000));

        long waited = sendDelayed(queue, "D4", 2000);
        // The upper limit leaves room for polling steps and broker timing beyond the 2000 ms
        // delay.
        assertTrue(waited >= 2000 && waited < 5000, "2000 ms delay, arrived after " + waited + " ms");
        waited = sendDelayed(queue, "E5", 0);
        assertTrue(waited < 1000, "no delay, arrived after " + waited + " ms");
    }
}
