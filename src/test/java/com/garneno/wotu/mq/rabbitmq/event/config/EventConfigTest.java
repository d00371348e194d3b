/*
 * Builds an event container from EventConfig and hands it a listener that queues each event map.
 * It then publishes one event through a template built from the same config and waits for the
 * event to arrive. The container's listener must be set before afterPropertiesSet and
 * getObject().start(). destroy runs in finally, so the container stops even when the assertion
 * fails.
 */
package com.garneno.wotu.mq.rabbitmq.event.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.mq.rabbitmq.eventsourcing.EventContainerFactoryBean;
import com.garneno.wotu.mq.rabbitmq.eventsourcing.EventTemplate;
import com.garneno.wotu.mq.rabbitmq.eventsourcing.EventTemplateBuilder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/** An event published with 069's template reaches the container 068's config builds. */
public class EventConfigTest extends ApplicationTest {
    @Autowired
    EventConfig eventConfig;
    @Value("${wotu.sourcename}")
    String sourcename;

    public static class Handler {
        /**
         * A blocking queue lets the test thread wait for the event delivered on the container's
         * thread.
         */
        final BlockingQueue<Map<String, Object>> got = new LinkedBlockingQueue<>();

        public void handleMessage(Map<String, Object> event) {
            got.add(event);
        }
    }

    @Test
    void publishedEventReachesContainer() throws Exception {
        assertEquals("dev-wotu-" + sourcename + "-v1-topic", eventConfig.getPrefix());
        EventContainerFactoryBean factory = eventConfig.getEventTemplate();
        Handler handler = new Handler();
        factory.setMessageListener(handler);
        factory.afterPropertiesSet();
        factory.getObject().start();
        try {
            EventTemplate template = EventTemplateBuilder.build(eventConfig);
            Map<String, Object> event = new HashMap<>();
            event.put("name", "order-created");
            template.convertAndSend(event);
            // If nothing arrives within ten seconds, poll returns null and the get call throws,
            // failing the test.
            assertEquals("order-created", handler.got.poll(10, TimeUnit.SECONDS).get("name"));
        } finally {
            factory.destroy();
        }
    }
}
