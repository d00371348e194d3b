/*
 * Records the outcome of a Kafka send on an existing TB_MQ_KFK_P_RPT row, found by scene and
 * unique key. Neither statement inserts, so if no row exists the update changes nothing, and the
 * void return gives the caller no row count to detect that.
 */
package com.garneno.wotu.mq.kafka.core.mapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * <p>
 * KafkaProducerReportMapper
 * </p>
 */
@Mapper
public interface KafkaProducerReportMapper {

    /**
     * Marks one producer report as failed; the row is matched by scene and unique key.
     */
    @Update("update TB_MQ_KFK_P_RPT set success = 0, `partition` = ifnull(#{partition}, `partition`), error_reason = #{errorReason}, last_modify_time = now() "
            + "where scene = #{scene} and unique_key = #{uniqueKey}")
    void updateError(@Param("scene") String scene,
                     @Param("uniqueKey") String uniqueKey,
                     @Param("partition") Integer partition,
                     @Param("errorReason") String errorReason);

    /**
     * Sets success to 1 and writes partition and offset exactly as passed, so a null partition
     * overwrites the stored one; updateError instead keeps the stored partition through ifnull.
     * last_modify_time comes from the database clock.
     */
    @Update("update TB_MQ_KFK_P_RPT set success = 1, `partition` = #{partition}, `offset` = #{offset}, last_modify_time = now() "
            + "where scene = #{scene} and unique_key = #{uniqueKey}")
    void updateSuccess(@Param("scene") String scene,
                       @Param("uniqueKey") String uniqueKey,
                       @Param("partition") Integer partition,
                       @Param("offset") Long offset);
}
