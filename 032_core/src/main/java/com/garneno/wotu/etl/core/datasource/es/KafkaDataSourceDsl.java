/*
 * Kafka source settings. brokers(list) writes the same field as setBrokers, for DSL-style calls
 * without "set".
 */
package com.garneno.wotu.etl.core.datasource.es;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Kafka 数据源配置
 */
@Data
public class KafkaDataSourceDsl implements Serializable {
    private List<String> brokers;

    public void brokers(List<String> brokers) {
        this.brokers = brokers;
    }
}
