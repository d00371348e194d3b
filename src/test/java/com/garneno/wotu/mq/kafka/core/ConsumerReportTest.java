/*
 * Sends records to OrderConsumer's topic through KafkaEventTemplate and checks the report that
 * KafkaConsumerReportService stores per scene and key. The first test shows a repeated key
 * consumed only once, with the report keeping the first message. The second shows a failed
 * consumption stored as unsuccessful and then replayed through the ConsumerCompensate HTTP
 * endpoints. Eventually.holds is needed because consumption runs on the listener thread after send
 * returns.
 */
package com.garneno.wotu.mq.kafka.core;

import static com.garneno.wotu.mq.kafka.Eventually.holds;
import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.kafka.KafkaEventTemplate;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaConsumerReportService;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class ConsumerReportTest extends ApplicationTest {
    @Autowired
    KafkaEventTemplate<Object, Object> kafkaEventTemplate;
    @Autowired
    OrderConsumer consumer;
    @Autowired
    KafkaConsumerReportService reports;
    @Autowired
    TestRestTemplate rest;

    /**
     * OrderConsumer uses the record key as its unique key, so the report is looked up by scene and
     * key. The result is null until a report exists, which the second test waits on.
     */
    KafkaConsumerReport report(String key) {
        return reports.getKafkaConsumerReport(OrderConsumer.SCENE, key);
    }

    @Test
    void consumesEachKeyOnceAndRecordsTheReport() throws Exception {
        String key = UUID.randomUUID().toString();
        String next = UUID.randomUUID().toString();
        // One partition, so "next" is consumed after both messages of the first key.
        kafkaEventTemplate.send(OrderConsumer.TOPIC, 0, key, "first");
        kafkaEventTemplate.send(OrderConsumer.TOPIC, 0, key, "again");
        kafkaEventTemplate.send(OrderConsumer.TOPIC, 0, next, "next");

        // The wait is on "next" rather than on the key itself: once "next" is consumed, both
        // earlier messages have been handled, so the key's count is final.
        assertThat(holds(() -> consumer.consumed().contains(next))).isTrue();
        // "again" has the same unique key, so it is not passed to consume a second time.
        assertThat(Collections.frequency(consumer.consumed(), key)).isEqualTo(1);
        KafkaConsumerReport report = report(key);
        assertThat(report.getSuccess()).isEqualTo(1);
        // The message is stored as JSON text, hence the quotes around "first".
        assertThat(report.getMessage()).isEqualTo("\"first\"");
        assertThat(report.getTopic()).isEqualTo(OrderConsumer.TOPIC);
        // consumerBean holds the bean name of OrderConsumer, which is the default name @Component
        // gives it.
        assertThat(report.getConsumerBean()).isEqualTo("orderConsumer");
    }

    @Test
    void compensationReplaysAFailedConsumption() throws Exception {
        String key = UUID.randomUUID().toString();
        kafkaEventTemplate.send(OrderConsumer.TOPIC, key, "fail");
        assertThat(holds(() -> report(key) != null)).isTrue();
        // The first try throws, so the report exists with success 0 and the key is not yet in
        // consumed.
        assertThat(report(key).getSuccess()).isZero();

        String url = "/api/ConsumerCompensate/compensateBySceneAndKey?scene=" + OrderConsumer.SCENE + "&key=";
        // The replay succeeds because failedOnce already holds this key, so consume no longer
        // throws.
        Map<?, ?> body = data(rest.getForObject(url + key, Map.class));
        assertThat(body.get("success")).as(body.toString()).isEqualTo(true);
        assertThat(consumer.consumed()).contains(key);
        assertThat(report(key).getSuccess()).isEqualTo(1);
        // One replay gives a retryCount of 1.
        assertThat(report(key).getRetryCount()).isEqualTo(1);

        // Compensating an unknown key still answers success true, while ignoreCurrentConsumer with
        // an unknown key answers false.
        assertThat(data(rest.getForObject(url + "none", Map.class)).get("success")).isEqualTo(true);
        assertThat(data(rest.getForObject("/api/ConsumerCompensate/ignoreCurrentConsumer?scene=" + OrderConsumer.SCENE
                + "&uniqueKey=none", Map.class)).get("success")).isEqualTo(false);
    }

    /** Controller bodies come back wrapped by 055's GlobalResponseAdvice; the endpoint's own body is its data. */
    private static Map<?, ?> data(Map<?, ?> body) {
        return (Map<?, ?>) body.get("data");
    }

}
