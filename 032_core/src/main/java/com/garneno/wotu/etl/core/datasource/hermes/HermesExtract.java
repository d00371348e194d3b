/*
 * Reads JSON change messages from one Kafka topic in an endless single-threaded poll loop, logs
 * each record's table name, operation type and columns, and after each partition's batch commits
 * the offset and passes it to the load callback. extract runs doExtract and turns a
 * RuntimeException into a call to the end callback. initKafkaConsumer runs first: it copies
 * brokers, offset reset, client id, group id and topic from the extract config into a consumer
 * config and subscribes. Any exception ends the loop, and the consumer is closed on the way out.
 */
package com.garneno.wotu.etl.core.datasource.hermes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garneno.wotu.etl.core.datasource.jdbc.ExtractType;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.kafkaRetry.config.EtlConsumerConfig;
import com.garneno.wotu.etl.core.kafkaRetry.config.EtlKafkaConsumerFactory;
import com.garneno.wotu.etl.core.kafkaRetry.entity.OracleCols;
import com.garneno.wotu.etl.core.kafkaRetry.entity.OracleMsg;
import com.garneno.wotu.etl.core.kafkaRetry.entity.OracleProperties;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.springframework.beans.factory.annotation.Autowired;

public class HermesExtract extends AbstractExtract<HermesExtractDsl> {
    @Autowired
    private EtlKafkaConsumerFactory factory;
    private final HermesExtractDsl dsl;

    public HermesExtract(HermesExtractDsl dsl, JobContext<HermesExtractDsl> context) {
        super(dsl, context);
        this.dsl = dsl;
    }

    @Override
    public void extract(BiConsumer<LoadData, java.util.Map<String, Object>> loadDataFuc, Consumer<Throwable> syncEndCallback) {
        try {
            doExtract(loadDataFuc);
        } catch (RuntimeException e) {
            // doExtract wraps every failure in a RuntimeException, so one level is unwrapped and
            // the callback gets the original exception; a RuntimeException with no cause is passed
            // as it is.
            syncEndCallback.accept(e.getCause() != null ? e.getCause() : e);
        }
    }

    void doExtract(BiConsumer<LoadData, java.util.Map<String, Object>> loadDataFuc) {

        KafkaConsumer consumer = initKafkaConsumer();
        try {
            while (true) {
                // A zero timeout makes poll return at once, with an empty batch if nothing was
                // fetched; partitions() is then empty and the loop polls again.
                ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(0));
                // 以下操作是手动提交，单线程，一批一批的处理消息的
                /**
                 * 1. 对消息集合进行分组，按照 TopicPartition 分组。
                 * 2. 每一组消息按照 TopicPartition 进行处理。
                 */
                for (TopicPartition partition : records.partitions()) {
                    // Kafka lists only partitions that returned data, so this list has at least
                    // one record and the get(size - 1) below does not fail on an empty list.
                    List<ConsumerRecord<String, String>> partitionRecords = records.records(partition);
                    for (ConsumerRecord<String, String> record : partitionRecords) {
                        try {
                            System.out.println("======================Kafka======extract==================" + record.offset() + ": " + record.value());
                            String recordStr = record.value();
                            // The value must be a JSON object whose "data" field is serialized
                            // again and parsed into OracleMsg; bad JSON or a missing field throws
                            // here or a few lines on and is caught by the catch below.
                            JSONObject jsonObject = JSONObject.parseObject(recordStr);
                            Object obj = jsonObject.get("data");
                            String objStr = JSON.toJSONString(obj);
                            OracleMsg msg = JSONObject.parseObject(objStr, OracleMsg.class);
                            OracleProperties oraclePro = msg.getProperties();
                            String tableName = oraclePro.getGG_TABLE();
                            String operateType = oraclePro.getGG_OPTYPE();
                            List<OracleCols> cols = msg.getCols();
                            cols.stream().forEach(col -> {
                                col.getName();
                                col.getBefore();
                                col.getAfter();
                            });
                            System.out.println("======================Kafka======ProducerMsg=========tableName====is =====" + tableName
                                    + "===========================operateType====is =====" + operateType + "===========================cols====is =====" + JSONArray.toJSONString(cols));
                        } catch (Exception e) {
                            // 单条消息处理失败只打印，不影响本批 offset 提交
                            System.out.println("================kafkaRetryService.consumerLater====================");
                        }
                    }
                    // Records in one partition batch come in ascending offset order, so the last
                    // one has the highest offset. The commit uses lastOffset + 1 because Kafka's
                    // committed offset names the next record to read: for records 40..42 it
                    // commits 43.
                    long lastOffset = partitionRecords.get(partitionRecords.size() - 1).offset();
                    //提交offset
                    consumer.commitSync(Collections.singletonMap(partition, new OffsetAndMetadata(lastOffset + 1)));
                    // One LoadData per partition batch, holding only the last offset, sent with
                    // ExtractType "full" and "offSet". It runs after commitSync, so the offset is
                    // already stored when the callback gets it.
                    LoadData loadData = new LoadData(Arrays.asList(lastOffset));
                    loadDataFuc.accept(loadData, java.util.Map.of("ExtractType", ExtractType.full.name(), "offSet", lastOffset));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The wrapped exception is what extract catches and unwraps for the end callback.
            throw new RuntimeException(e);
        } finally {
            // Runs on every exit from the loop, so the consumer is closed whenever an exception
            // stops polling.
            consumer.close();
        }
    }

    private String dealData(ConsumerRecord<String, String> record) {

        return null;
    }

    private KafkaConsumer initKafkaConsumer() {
        HermesExtractDsl extractConfig = getExtractConfig();
        EtlConsumerConfig config = new EtlConsumerConfig();
        config.setBrokers(extractConfig.getBrokers());
        config.setAutoOffsetReset(extractConfig.getAutoOffsetReset());
        config.setClientId(extractConfig.getClientId());
        config.setGroupId(extractConfig.getGroupId());
        // The single configured topic becomes a one-element list, which is both stored in the
        // config and used for the subscribe call below.
        config.setTopics(Arrays.asList(extractConfig.getTopic()));
        EtlKafkaConsumerFactory fa = new EtlKafkaConsumerFactory();
        KafkaConsumer consumer = fa.buildKafkaConsumer(config);
        consumer.subscribe(config.getTopics());
        return consumer;
    }
}
