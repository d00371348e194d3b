/*
 * Holds data source configurations under string keys and lazily builds one live data source per
 * key, for JDBC, Kafka and HTTP sources. Callers register a DSL with addDataSource, then the get
 * methods build the source on first request and return the cached one on later calls. One shared
 * INSTANCE is used everywhere, and EtlAutoConfiguration exposes it as the Spring bean.
 */
package com.garneno.wotu.etl.core;

import com.google.common.collect.Maps;
import com.garneno.wotu.etl.core.datasource.es.KafkaDataSource;
import com.garneno.wotu.etl.core.datasource.es.KafkaDataSourceDsl;
import com.garneno.wotu.etl.core.datasource.http.HttpDataSource;
import com.garneno.wotu.etl.core.datasource.http.HttpDataSourceDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcDataSource;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcDataSourceDsl;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class DatasourceManager implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(DatasourceManager.class);
    /**
     * Eager singleton; the Spring bean method returns this same object, so registrations made
     * through INSTANCE and through the bean share the same maps.
     */
    public static final DatasourceManager INSTANCE = new DatasourceManager();
    /**
     * 存储JDBC链接的配置
     */
    private final Map<String, JdbcDataSourceDsl> dataSourceDslMap = Maps.newHashMap();

    /**
     * 存储KafkaBroker链接的配置
     */
    private final Map<String, KafkaDataSourceDsl> kafkaDataSourceDslMap = Maps.newHashMap();


    /**
     * 存储HttpDataSource链接的配置
     */
    private final Map<String, HttpDataSourceDsl> httpDataSourceDslMap = Maps.newHashMap();

    /**
     * 存储已经建立的DATASOURCE
     */
    private final Map<String, JdbcDataSource> jdbcDataSourceMap = Maps.newConcurrentMap();

    /**
     * 存储已经建立的KAFKA连接
     */
    private final Map<String, KafkaDataSource> kafkaDataSourceMap = Maps.newConcurrentMap();

    /**
     * 存储已经建立的HTTP数据源
     */
    private final Map<String, HttpDataSource> httpDataSourceMap = Maps.newConcurrentMap();


    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("");
    }

    /**
     * 存储JDBC数据源的配置
     */
    public void addDataSource(String dataSourceKey, JdbcDataSourceDsl dsl) {
        // A second registration under the same key replaces the DSL, but a source already built
        // for that key in jdbcDataSourceMap is kept and not rebuilt.
        dataSourceDslMap.put(dataSourceKey, dsl);
        log.info("数据源 JDBC: {}", dataSourceKey);
    }

    /**
     * 存储KAFKA的配置
     */
    public void addDataSource(String dataSourceKey, KafkaDataSourceDsl dsl) {
        kafkaDataSourceDslMap.put(dataSourceKey, dsl);
        log.info("数据源 KafkaBroker: {}", dataSourceKey);
    }

    public JdbcDataSource getDatasource(String dataSourceKey) {

        try {


            // computeIfAbsent on the concurrent map builds at most one JdbcDataSource per key; if
            // no DSL was registered for the key the constructor receives null, and if construction
            // throws nothing is cached, so the next call tries again.
            return jdbcDataSourceMap.computeIfAbsent(dataSourceKey, (key) -> {
                JdbcDataSourceDsl dsl = dataSourceDslMap.get(dataSourceKey);
                return new JdbcDataSource(dataSourceKey, dsl);
            });

        } catch (Throwable e) {
            throw e;
        }
    }


    public KafkaDataSource getKafkaDatasource(String dataSourceKey) {
        try {
            // Same lazy, once-per-key construction as getDatasource, reading the Kafka DSL map
            // instead.
            return kafkaDataSourceMap.computeIfAbsent(dataSourceKey, (key) -> {
                KafkaDataSourceDsl dsl = kafkaDataSourceDslMap.get(dataSourceKey);
                return new KafkaDataSource(dataSourceKey, dsl);
            });

        } catch (Throwable e) {
            throw e;
        }
    }


    public HttpDataSource getHttpDataSource(String dataSourceKey) {
        try {
            return httpDataSourceMap.computeIfAbsent(dataSourceKey, (key) -> {
                HttpDataSourceDsl dsl = httpDataSourceDslMap.get(dataSourceKey);
                return new HttpDataSource(dataSourceKey, dsl);
            });

        } catch (Throwable e) {
            throw e;
        }
    }


}
