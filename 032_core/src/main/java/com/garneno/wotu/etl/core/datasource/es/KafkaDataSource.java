/*
 * Holds a Kafka producer setup for one named data source. The constructor takes the broker list
 * from the copied configuration and builds a producer factory through KafkaRetryServiceImpl.
 * execute then hands callers a KafkaTemplate built on that factory.
 */
package com.garneno.wotu.etl.core.datasource.es;

import com.alibaba.fastjson.JSONArray;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.garneno.wotu.etl.core.datasource.AbstractDataSource;
import com.garneno.wotu.etl.core.kafkaRetry.config.KafkaRetryServiceImpl;
import com.garneno.wotu.etl.core.utils.CopyConfigUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

@Slf4j
public class KafkaDataSource extends AbstractDataSource {

    private final String dataSourceId;
    private final KafkaDataSourceDsl kafkaConfig;
    private final ProducerFactory factory;
    private static final Cache<String, String> Count_Sql_Cache = CacheBuilder.newBuilder()
            .maximumSize(3000).initialCapacity(500)
            .build();

    private final static AtomicInteger POOL_NAME_ID = new AtomicInteger(0);

    public KafkaDataSource(String dataSourceKey, KafkaDataSourceDsl dsl) {
        // Keeps the result of CopyConfigUtils.copyConfig in place of the dsl argument, and the
        // broker list below is read from that result.
        this.kafkaConfig = CopyConfigUtils.copyConfig(dsl);
        // String.format with "%s" turns a null key into the text "null" instead of leaving the id
        // null.
        this.dataSourceId = String.format("%s", dataSourceKey);
        List<String> brokers = this.kafkaConfig.getBrokers();
        KafkaRetryServiceImpl kafkaRetryService = new KafkaRetryServiceImpl();
        System.out.println("发送到ES-kafka brokers is  = " + JSONArray.toJSONString(brokers));
        // The factory is built once per data source and is shared by every later execute call.
        this.factory = kafkaRetryService.producerFactory(brokers);
    }

    @Override
    public String getDataSourceId() {
        return this.dataSourceId;
    }

    /**
     * Each call wraps the shared factory in a new KafkaTemplate and runs the callback on the
     * caller's thread. The template lives only for that call.
     */
    public void execute(Consumer<KafkaTemplate> callback) {
          KafkaTemplate kafkaTemplate = new KafkaTemplate(factory);
          callback.accept(kafkaTemplate);
    }
}
