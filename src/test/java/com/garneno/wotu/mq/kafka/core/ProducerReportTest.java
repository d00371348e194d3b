/*
 * Covers the producer side. Reports recorded through KafkaProducerReportService are sent and then
 * marked successful with topic, broker, partition and offset. Payloads returned from a controller
 * are sent. The ProducerCompensate endpoint resends unsent reports or records why it cannot. The
 * first test reads the record back at the stored offset with a separate consumer, which shows the
 * report points to the real message, scene header included. sent() polls because the send
 * completes after record returns.
 */
package com.garneno.wotu.mq.kafka.core;

import static com.garneno.wotu.mq.kafka.Eventually.holds;
import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportBuilder;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.TopicPartition;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.kafka.core.ConsumerFactory;

class ProducerReportTest extends ApplicationTest {
    /**
     * One scene is shared by the builder and every lookup, so reports are found by scene and key.
     */
    static final String SCENE = "test-produce";
    @Autowired
    KafkaProducerReportService<String, String> reports;
    @Autowired
    ConsumerFactory<Object, Object> consumerFactory;
    @Autowired
    TestRestTemplate rest;

    /**
     * This is static so OrderController builds its reports the same way. The unique key equals the
     * message key, which is what the lookups use.
     */
    static KafkaProducerReportBuilder<String, String> builder(String key, String data) {
        KafkaProducerReportBuilder<String, String> builder = KafkaProducerReport.createBuilder();
        return builder.setKey(key).setData(data).setProducerBean("defaultWotuKafkaProducer")
                .setScene(SCENE).setUniqueKey(key).setTopic("wotu-test-produce");
    }

    KafkaProducerReport sent(String key) throws InterruptedException {
        // Polls until the success flag is 1, then reads the report once more to return its final
        // state.
        assertThat(holds(() -> reports.getKafkaProducerReport(SCENE, key).getSuccess() == 1)).isTrue();
        return reports.getKafkaProducerReport(SCENE, key);
    }

    @Test
    void recordSendsAfterCommitAndMarksTheReportSent() throws Exception {
        String key = UUID.randomUUID().toString();
        // record both stores the report and sends it.
        reports.record(builder(key, "hello"));

        KafkaProducerReport report = sent(key);
        // The builder set "wotu-test-produce", but the stored topic carries the "-dev" suffix, so
        // the suffix is added at send time.
        assertThat(report.getTopic()).isEqualTo("wotu-test-produce-dev");
        assertThat(report.getBroker()).isEqualTo("127.0.0.1:9092");
        // The report stores the data as JSON text with quotes, while the record value read back is
        // the plain "hello".
        assertThat(report.getMessage()).isEqualTo("\"hello\"");
        TopicPartition tp = new TopicPartition(report.getTopic(), report.getPartition());
        // A separate group id keeps this consumer apart from the listeners. Using assign and seek
        // reads exactly the stored offset without joining a group rebalance.
        try (Consumer<Object, Object> consumer = consumerFactory.createConsumer("test-produce-read", null)) {
            consumer.assign(List.of(tp));
            consumer.seek(tp, report.getOffset());
            // Waits up to 10 seconds; the first record returned is the one at the seeked offset.
            ConsumerRecord<Object, Object> record = consumer.poll(Duration.ofSeconds(10)).iterator().next();
            assertThat(record.key()).isEqualTo(key);
            assertThat(record.value()).isEqualTo("hello");
            // The scene travels in a header as UTF-8 bytes.
            assertThat(new String(record.headers().lastHeader("jzt_kafka_scene").value(), StandardCharsets.UTF_8)).isEqualTo(SCENE);
        }
    }

    @Test
    void controllerReturningPayloadsSendsThem() throws Exception {
        String key = UUID.randomUUID().toString();
        Map<?, ?> body = data(rest.getForObject("/test/kafka/order?key=" + key, Map.class));
        assertThat(body.get("success")).isEqualTo(true);
        // A non-negative offset shows the broker accepted the payload that the controller
        // returned.
        assertThat(sent(key).getOffset()).isGreaterThanOrEqualTo(0L);
    }

    @Test
    void compensationResendsUnsentReportsAndRecordsFailures() throws Exception {
        String key = UUID.randomUUID().toString();
        // save only stores the report and does not send it, which leaves it unsent for
        // compensation to pick up.
        reports.save(builder(key, "late").build());
        Map<?, ?> body = data(rest.getForObject("/api/ProducerCompensate/compensateBySceneAndKey?scene=" + SCENE + "&key=" + key, Map.class));
        assertThat(body.get("success")).isEqualTo(true);
        // A resend that succeeds leaves retryCount at 0.
        assertThat(sent(key).getRetryCount()).isZero();

        String bad = UUID.randomUUID().toString();
        KafkaProducerReport report = builder(bad, "x").build();
        // A message type that names no class makes the replay fail. That raises retryCount to 1
        // and stores an error reason naming the type.
        report.setMessageType("no.such.Type");
        reports.save(report);
        body = data(rest.getForObject("/api/ProducerCompensate/compensateBySceneAndKey?scene=" + SCENE + "&key=" + bad, Map.class));
        assertThat(body.get("success")).isEqualTo(false);
        report = reports.getKafkaProducerReport(SCENE, bad);
        assertThat(report.getRetryCount()).isEqualTo(1);
        assertThat(report.getSuccess()).isZero();
        assertThat(report.getErrorReason()).contains("no.such.Type");

        // Compensating an unknown key answers success true.
        body = data(rest.getForObject("/api/ProducerCompensate/compensateBySceneAndKey?scene=" + SCENE + "&key=none", Map.class));
        assertThat(body.get("success")).isEqualTo(true);

        // A send the broker refuses leaves the report unsent, with the reason, and its replay
        // answers the failure.
        String refused = UUID.randomUUID().toString();
        reports.record(builder(refused, "x").setTopic("no topic"));
        // Success stays 0 for a refused send, so sent() cannot be used here. The wait is instead
        // for the error reason to be stored.
        assertThat(holds(() -> reports.getKafkaProducerReport(SCENE, refused).getErrorReason() != null)).isTrue();
        assertThat(reports.getKafkaProducerReport(SCENE, refused).getSuccess()).isZero();
        body = data(rest.getForObject("/api/ProducerCompensate/compensateBySceneAndKey?scene=" + SCENE + "&key=" + refused, Map.class));
        // The replay targets the same refused topic, so it answers false as well.
        assertThat(body.get("success")).isEqualTo(false);
    }

    /** Controller bodies come back wrapped by 055's GlobalResponseAdvice; the endpoint's own body is its data. */
    private static Map<?, ?> data(Map<?, ?> body) {
        return (Map<?, ?>) body.get("data");
    }

}
