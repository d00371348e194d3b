/*
 * Runs ETL jobs against a local database, Kafka on 9092 and ZooKeeper on 2181. The first test runs
 * the full job etlDemo once, which copies etl_demo_src into etl_demo_dst and sends each copied row
 * to the etl-demo topic. The second registers a cron job in ZooKeeper and checks that a worker
 * claims it and loads row 7 into etl_cron_dst. The third feeds change messages to a Kafka-extract
 * job: the valid insert is loaded, and the insert of an existing row lands on the retry topic. The
 * tests wait on asynchronous results with polling deadlines.
 */
package com.garneno.wotu.etl.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.etl.worker.ZkService;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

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
        // Row 2 already exists with 'old', so the copy must overwrite it, not only insert.
        jdbc.update("insert into etl_demo_dst(id, name) values (2, 'old')");
        Map<String, Object> props = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                ConsumerConfig.GROUP_ID_CONFIG, "etl-test-" + UUID.randomUUID(),
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "latest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of("etl-demo"));
            while (consumer.assignment().isEmpty()) {
                consumer.poll(Duration.ofMillis(200));
            }
            // Runs the job "etlDemo@full" a single time.
            EtlInstance.startOnce("etlDemo@full", Object.class);

            assertThat(jdbc.queryForList("select id, name from etl_demo_dst order by id"))
                    .containsExactly(Map.of("id", 1, "name", "a"), Map.of("id", 2, "name", "b"));
            List<Map<?, ?>> values = new ArrayList<>();
            // Polls for up to 20 seconds until both messages arrive.
            long end = System.currentTimeMillis() + 20000;
            while (values.size() < 2 && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                    values.add(new ObjectMapper().readValue(r.value(), Map.class));
                }
            }
            // Both rows are sent with op "update", including row 1, which did not exist in the
            // target before.
            assertThat(values).containsExactlyInAnyOrder(Map.of("op", "update", "id", 1, "name", "a"),
                    Map.of("op", "update", "id", 2, "name", "b"));
        }
        // An unknown job name fails, and its name appears in the message.
        assertThatThrownBy(() -> EtlInstance.startOnce("nothing@full", Object.class)).hasMessageContaining("nothing@full");
    }

    @Test
    void zooKeeperHandsOutTheCronJob() throws Exception {
        jdbc.update("delete from etl_cron_dst");
        // replace into makes row 7 exist with name 'c', whatever an earlier run left.
        jdbc.update("replace into etl_demo_src(id, name) values (7, 'c')");
        try (CuratorFramework zk = CuratorFrameworkFactory.newClient("127.0.0.1:2181", new RetryOneTime(100))) {
            zk.start();
            // Removes any worker node from an earlier run, so the check after start shows a claim
            // made by this run.
            zk.delete().quietly().forPath("/etl/workers/etlCron@cron");
            // The job node is what the started worker finds and claims.
            zk.create().orSetData().creatingParentsIfNeeded().forPath("/etl/jobs/etlCron@cron");
            try {
                EtlInstance.start(ZkService.class);
            } finally {
                // The job node is removed even if start throws, so it does not linger for the next
                // run.
                zk.delete().forPath("/etl/jobs/etlCron@cron");
            }
            assertThat(zk.checkExists().forPath("/etl/workers/etlCron@cron")).isNotNull();
        }
        // The cron job loads the row asynchronously; waits up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (jdbc.queryForList("select id from etl_cron_dst where id = 7").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForMap("select id, name from etl_cron_dst where id = 7")).isEqualTo(Map.of("id", 7, "name", "c"));
    }

    @Test
    void kafkaExtractLoadsChangesAndSendsAFailedOneToTheRetryTopic() throws Exception {
        // The random id keeps this test's rows apart from others in the shared table; id + 1 is
        // used for the valid change.
        int id = ThreadLocalRandom.current().nextInt(1000, 1000000);
        jdbc.update("insert into etl_demo_dst(id, name) values (?, 'old')", id);
        // The prefix "dev" gives the source topic dev.etlKafka and the broker path
        // /etl/brokers/dev. The entries are removed in finally so that other tests do not see
        // them.
        ZookeeperService.ENV_MAP.putAll(Map.of("prefix", "dev", "retryTopic", "etl-retry", "dltTopic", "etl-dlt"));
        try (CuratorFramework zk = CuratorFrameworkFactory.newClient("127.0.0.1:2181", new RetryOneTime(100));
             KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092"), new StringSerializer(), new StringSerializer());
             KafkaConsumer<String, String> retries = new KafkaConsumer<>(Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                     ConsumerConfig.GROUP_ID_CONFIG, "etl-test-" + UUID.randomUUID(), ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest"),
                     new StringDeserializer(), new StringDeserializer())) {
            zk.start();
            // The job reads its Kafka broker list from this node for the "dev" prefix.
            zk.create().orSetData().creatingParentsIfNeeded().forPath("/etl/brokers/dev", "{\"kafkaBroker\":[\"127.0.0.1:9092\"]}".getBytes());
            // the second change inserts a row that is already there
            producer.send(new ProducerRecord<>("dev.etlKafka", "{\"size\":1,\"data\":[{\"table\":\"T\",\"type\":\"insert\",\"cols\":[{\"name\":\"ID\",\"after\":" + (id + 1) + "},{\"name\":\"NAME\",\"after\":\"new\"}]}]}"));
            // get() blocks until this record is acknowledged before the job starts.
            producer.send(new ProducerRecord<>("dev.etlKafka", "{\"size\":1,\"data\":[{\"table\":\"T\",\"type\":\"insert\",\"cols\":[{\"name\":\"ID\",\"after\":" + id + "},{\"name\":\"NAME\",\"after\":\"dup" + id + "\"}]}]}")).get();
            EtlInstance.start("etlKafka@kafka", ZkService.class);

            retries.subscribe(List.of("etl-retry"));
            Map<String, Object> retry = null;
            long end = System.currentTimeMillis() + 30000;
            while (retry == null && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> r : retries.poll(Duration.ofMillis(500))) {
                    if (r.value().contains("dup" + id)) {
                        // The key of a first retry is "retry_0".
                        assertThat(r.key()).isEqualTo("retry_0");
                        retry = new ObjectMapper().readValue(r.value(), Map.class);
                    }
                }
            }
            // The retry record names the source topic and a retry count of 0.
            assertThat(retry).containsEntry("topic", "dev.etlKafka").containsEntry("retryTimes", 0);
            // the good change may be loaded after the failed one is sent on
            end = System.currentTimeMillis() + 10000;
            while (jdbc.queryForList("select id from etl_demo_dst where id = ?", id + 1).isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            // The existing row keeps 'old', so the failed insert did not touch it, while id + 1
            // was loaded as 'new'.
            assertThat(jdbc.queryForList("select id, name from etl_demo_dst where id in (?, ?) order by id", id, id + 1))
                    .containsExactly(Map.of("id", id, "name", "old"), Map.of("id", id + 1, "name", "new"));
        } finally {
            ZookeeperService.ENV_MAP.keySet().removeAll(List.of("prefix", "retryTopic", "dltTopic"));
        }
    }
}
