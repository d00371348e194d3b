/*
 * Runs the report-recording Kafka producer against a live broker and the report table. One test
 * sends twice with a single key and checks the row kept for it. The other sends to
 * FailingListener's topic and follows the record through errorRetryHandler's forwards. Both use a
 * random UUID key, so rows and deliveries from earlier runs are not matched.
 */
package com.garneno.wotu.mq.kafka.persist;

import static com.garneno.wotu.mq.kafka.Eventually.holds;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.mq.kafka.persist.dao.KafkaReportMapper;
import com.garneno.wotu.mq.kafka.persist.model.KafkaReport;

import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class KafkaProducerTest extends ApplicationTest {
    @Autowired
    KafkaProducer<String, Object> kafkaProducer;
    @Autowired
    KafkaReportMapper mapper;
    @Autowired
    FailingListener listener;

    /**
     * selectOne fails when more than one row matches, so each lookup also checks that a key keeps
     * a single row.
     */
    KafkaReport report(String key) {
        return mapper.selectOne(new QueryWrapper<KafkaReport>().lambda().eq(KafkaReport::getKey, key));
    }

    @Test
    void recordsEachSendInTheReportTable() throws Exception {
        String key = UUID.randomUUID().toString();
        // get() waits for the send to finish before the table is polled.
        kafkaProducer.send("wotu-test-report", key, "one").get();
        assertThat(holds(() -> report(key) != null)).isTrue();
        long first = report(key).getOffset();
        // A second send of the key updates its one row.
        kafkaProducer.send("wotu-test-report", key, "two").get();
        // The offset after the second send must exceed the one saved after the first, which shows
        // the same row was updated; the message asserted below is still the JSON form of the first
        // value.
        assertThat(holds(() -> report(key).getOffset() > first)).isTrue();
        KafkaReport report = report(key);
        assertThat(report.getMessage()).isEqualTo("\"one\"");
        assertThat(report.getSendSuccess()).isTrue();
        assertThat(report.getMessageType()).isEqualTo("java.lang.String");
        assertThat(report.getTopic()).isEqualTo("wotu-test-report");
        assertThat(report.getBroker()).isEqualTo("127.0.0.1:9092");
        assertThat(report.getRetryCount()).isZero();
        assertThat(report.getLastSendTime()).isCloseTo(new Date(), 60_000);
        assertThatThrownBy(() -> kafkaProducer.send("wotu-test-report", "no key"))
                .isInstanceOf(UnsupportedOperationException.class);
    }

    @Test
    void errorRetryHandlerForwardsAFailedRecordTwice() throws Exception {
        String key = UUID.randomUUID().toString();
        kafkaProducer.send(FailingListener.TOPIC, key, "{\"n\":1}");
        String last = FailingListener.TOPIC + "_F_2 " + key + " {\"n\":1}";
        assertThat(holds(() -> listener.deliveries().contains(last))).isTrue();
        // After the last expected delivery, the pause gives any fourth delivery time to arrive, so
        // containsExactly can show there were exactly three, in topic order.
        Thread.sleep(2000);
        assertThat(listener.deliveries().stream().filter(d -> d.contains(key)))
                .containsExactly(FailingListener.TOPIC + " " + key + " {\"n\":1}",
                        FailingListener.TOPIC + "_F_1 " + key + " {\"n\":1}", last);
        assertThat(report(key).getTopic()).isEqualTo(FailingListener.TOPIC + "_F_2");
    }
}
