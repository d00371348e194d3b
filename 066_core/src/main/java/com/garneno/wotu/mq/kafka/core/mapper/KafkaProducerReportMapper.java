package com.garneno.wotu.mq.kafka.core.mapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * KafkaProducerReportMapper
 * </p>
 */
@Mapper
public interface KafkaProducerReportMapper {

    /**
     * Marks one producer report as failed; the row is matched by scene, unique key and partition
     * together.
     */
    void updateError(@Param("scene") String scene,
                     @Param("uniqueKey") String uniqueKey,
                     @Param("partition") Integer partition,
                     @Param("errorReason") String errorReason);

    /**
     * Marks the matching report as sent and stores the offset the record received.
     */
    void updateSuccess(@Param("scene") String scene,
                       @Param("uniqueKey") String uniqueKey,
                       @Param("partition") Integer partition,
                       @Param("offset") Long offset);
}
