package com.garneno.wotu.etl.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garneno.wotu.ApplicationTest;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class EtlInstanceTest extends ApplicationTest {

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void schemaScriptCopiesRowsAndSendsThemToKafka() throws Exception {
        jdbc.update("delete from etl_demo_src");
        jdbc.update("delete from etl_demo_dst");
        jdbc.update("insert into etl_demo_src(id, name) values (1, 'a'), (2, 'b')");
        jdbc.update("insert into etl_demo_dst(id, name) values (2, 'old')");
        Map<String, Object> props = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                ConsumerConfig.GROUP_ID_CONFIG, "etl-test-" + UUID.randomUUID(),
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "latest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of("etl-demo"));
            while (consumer.assignment().isEmpty()) {
                consumer.poll(Duration.ofMillis(200));
            }
            EtlInstance.startOnce("etlDemo@full", Object.class);

            assertThat(jdbc.queryForList("select id, name from etl_demo_dst order by id"))
                    .containsExactly(Map.of("id", 1, "name", "a"), Map.of("id", 2, "name", "b"));
            List<Map<?, ?>> values = new ArrayList<>();
            long end = System.currentTimeMillis() + 20000;
            while (values.size() < 2 && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                    values.add(new ObjectMapper().readValue(r.value(), Map.class));
                }
            }
            assertThat(values).containsExactlyInAnyOrder(Map.of("op", "update", "id", 1, "name", "a"),
                    Map.of("op", "update", "id", 2, "name", "b"));
        }
        assertThatThrownBy(() -> EtlInstance.startOnce("nothing@full", Object.class)).hasMessageContaining("nothing@full");
    }
}
