/*
 * Spring Kafka producer listener that records each send's outcome. After the inherited handling,
 * it reads the scene and unique key from the record headers. It then passes either the truncated
 * error or the assigned partition and offset to KafkaProducerReportMapper. Records missing either
 * header go only through the parent class.
 */
package com.garneno.wotu.mq.kafka.core.listener;

import com.garneno.wotu.mq.kafka.core.mapper.KafkaProducerReportMapper;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.header.Header;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.support.LoggingProducerListener;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DefaultKafkaReportProducerListener<K, V> extends LoggingProducerListener<K, V> {

    @Autowired
    private KafkaProducerReportMapper kafkaProducerReportMapper;

    /**
     * REQUIRES_NEW runs the mapper update in its own transaction, suspending any caller
     * transaction, so the status change commits or rolls back on its own.
     */
    @Override
    @Transactional(
            propagation = Propagation.REQUIRES_NEW
    )
    public void onError(ProducerRecord<K, V> record, RecordMetadata recordMetadata, Exception exception) {
        super.onError(record, recordMetadata, exception);
        // lastHeader returns the most recently added header with that name, or null if there is
        // none. Header bytes are decoded as UTF-8.
        Header unique = record.headers().lastHeader("jzt_kafka_unique_key");
        Header scene = record.headers().lastHeader("jzt_kafka_scene");
        if (unique != null && scene != null) {
            // Stores the partition the record asked for, which may be null. A message of 250 or
            // more characters is cut to its first 249, so 300 characters become 249. A null
            // message passes through as null.
            kafkaProducerReportMapper.updateError(new String(scene.value(), StandardCharsets.UTF_8), new String(unique.value(), StandardCharsets.UTF_8), record.partition(), exception.getMessage() != null && exception.getMessage().length() >= 250 ? exception.getMessage().substring(0, 249) : exception.getMessage());
        }
    }

    @Override
    @Transactional(
            propagation = Propagation.REQUIRES_NEW
    )
    public void onSuccess(ProducerRecord<K, V> record, RecordMetadata recordMetadata) {
        super.onSuccess(record, recordMetadata);
        Header unique = record.headers().lastHeader("jzt_kafka_unique_key");
        Header scene = record.headers().lastHeader("jzt_kafka_scene");
        if (unique != null && scene != null) {
            // On success, the partition and offset come from the broker's metadata rather than
            // from the record.
            kafkaProducerReportMapper.updateSuccess(new String(scene.value(), StandardCharsets.UTF_8), new String(unique.value(), StandardCharsets.UTF_8), recordMetadata.partition(), recordMetadata.offset());
        }
    }

}
