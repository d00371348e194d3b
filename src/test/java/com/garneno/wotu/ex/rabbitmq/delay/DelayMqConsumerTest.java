/*
 * Runs BaseDelayMqConsumer subclasses on listener containers built from the program's per-queue
 * factories. It follows a message through the delay queue, its error queue and its dead queue.
 * listen creates and starts one consumer per queue, send puts a JSON order straight on a queue,
 * and sendDelayed times an order sent through DelayMqProvider. A second test gives
 * DelayMqBeanFactoryAware a config whose exchange and routing key share the queue's name, and
 * checks that it still registers that queue's container factory.
 */
package com.garneno.wotu.ex.rabbitmq.delay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.mq.delay.DelayMqProperties;
import com.garneno.wotu.ex.mq.delay.DelayMqProvider;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import lombok.Data;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The delay queue's consumer, its retry, then the error queue's retry and the dead queue; and
 * DelayMqProvider's messages, held by the delayed exchange for their delay.
 */
public class DelayMqConsumerTest extends ApplicationTest {
    /**
     * Read by every OrderConsumer's getQueueName. listen sets it just before creating a consumer,
     * so it holds the queue most recently passed to listen.
     */
    static String listenQueue;

    @Autowired
    DelayMqProperties delayMqProperties;
    @Autowired
    ApplicationContext context;
    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    RabbitAdmin rabbitAdmin;
    @Autowired
    DelayMqProvider<Order> delayMqProvider;

    @Data
    public static class Order {
        private String orderId;
        private boolean fail;
    }

    static class OrderConsumer extends BaseDelayMqConsumer<Order> {
        /**
         * A blocking queue lets the test wait, with a timeout, for orders delivered on the
         * container's threads.
         */
        final BlockingQueue<Order> got = new LinkedBlockingQueue<>();

        @Override
        protected Action onMessage(Order order) throws Exception {
            // Recorded before the failure check, so the test can count every delivery, retries
            // included.
            got.add(order);
            if (order.isFail()) {
                throw new Exception("fail " + order.getOrderId());
            }
            return Action.ACCEPT;
        }

        @Override
        protected String getQueueName() {
            return listenQueue;
        }

        @Override
        protected Class<Order> getDataClazz() {
            return Order.class;
        }
    }

    private OrderConsumer listen(String queue) {
        listenQueue = queue;
        OrderConsumer consumer = new OrderConsumer();
        // autowireBean injects the consumer's dependencies without registering it as a bean.
        context.getAutowireCapableBeanFactory().autowireBean(consumer);
        SimpleMessageListenerContainer container =
                context.getBean("lcf-" + queue, SimpleRabbitListenerContainerFactory.class).createListenerContainer();
        container.setMessageListener(consumer);
        container.addQueueNames(queue);
        container.start();
        return consumer;
    }

    private static Order order(String orderId, boolean fail) {
        Order order = new Order();
        order.setOrderId(orderId);
        order.setFail(fail);
        return order;
    }

    private void send(String queue, String orderId, boolean fail) {
        // the body DelayMqProvider writes, put straight on the queue
        rabbitTemplate.send("", queue, new Message(JSON.toJSONString(order(orderId, fail)).getBytes(StandardCharsets.UTF_8)));
    }

    /** Milliseconds from sending through DelayMqProvider until the consumer has the order. */
    private long sendDelayed(OrderConsumer consumer, String queue, String orderId, int delay) throws Exception {
        long start = System.nanoTime();
        delayMqProvider.sendDelayMsg(order(orderId, false), delay, queue);
        assertEquals(orderId, consumer.got.poll(10, TimeUnit.SECONDS).getOrderId());
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Test
    void consumerAcceptsRetriesAndHandsOn() throws Exception {
        // The error and dead queues are named by adding suffixes to the first configured queue.
        String queue = delayMqProperties.getConfigs().get(0).getQueue();
        for (String q : new String[]{queue, queue + "-error-queue", queue + "-dead-queue"}) {
            // Purging all three queues removes leftovers from earlier runs, which would otherwise
            // be polled in place of this run's orders.
            rabbitAdmin.purgeQueue(q, false);
        }
        OrderConsumer consumer = listen(queue);
        OrderConsumer errorConsumer = listen(queue + "-error-queue");

        send(queue, "A1", false);
        assertEquals("A1", consumer.got.poll(10, TimeUnit.SECONDS).getOrderId());

        send(queue, "B2", true);
        // B2 always fails. The queue's consumer gets it twice, then the error queue's consumer
        // gets it twice, and after that it lands in the dead queue.
        for (OrderConsumer c : new OrderConsumer[]{consumer, consumer, errorConsumer, errorConsumer}) {
            assertEquals("B2", c.got.poll(10, TimeUnit.SECONDS).getOrderId());
        }
        Message dead = rabbitTemplate.receive(queue + "-dead-queue", 10000);
        assertNotNull(dead);
        assertTrue(new String(dead.getBody(), StandardCharsets.UTF_8).contains("B2"));
        // Once B2 is in the dead queue, neither consumer sees it again.
        assertNull(consumer.got.poll(2, TimeUnit.SECONDS));
        assertNull(errorConsumer.got.poll(0, TimeUnit.SECONDS));

        long waited = sendDelayed(consumer, queue, "D4", 2000);
        // The upper limit leaves room for delivery time beyond the 2000 ms the delayed exchange
        // holds the order.
        assertTrue(waited >= 2000 && waited < 5000, "2000 ms delay, arrived after " + waited + " ms");
        waited = sendDelayed(consumer, queue, "E5", 0);
        assertTrue(waited < 1000, "no delay, arrived after " + waited + " ms");
    }

    @Test
    void aRoutingKeyAndExchangeMayBeNamedLikeTheirQueue() {
        String queue = delayMqProperties.getConfigs().get(0).getQueue() + "-same";
        DelayMqProperties.DelayConfig config = new DelayMqProperties.DelayConfig();
        config.setQueue(queue);
        config.setExchange(queue);
        config.setRoutingKey(queue);
        DelayMqProperties properties = new DelayMqProperties();
        properties.setConfigs(List.of(config));
        DelayMqBeanFactoryAware aware = new DelayMqBeanFactoryAware();
        context.getAutowireCapableBeanFactory().autowireBean(aware);
        // The aware's injected properties are replaced with the single same-named config before it
        // registers anything.
        ReflectionTestUtils.setField(aware, "delayMqProperties", properties);
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        // setBeanFactory registers the config's beans into this empty factory, so the container
        // factory found afterwards came from that config.
        aware.setBeanFactory(factory);
        assertNotNull(factory.getBean("lcf-" + queue));
    }
}
