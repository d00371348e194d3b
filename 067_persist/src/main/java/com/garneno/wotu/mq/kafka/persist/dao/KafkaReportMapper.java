/*
 * MyBatis-Plus mapper for KafkaReport rows; PersistProducerListener uses its inherited selectOne,
 * update and insert.
 */
package com.garneno.wotu.mq.kafka.persist.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.wotu.mq.kafka.persist.model.KafkaReport;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface KafkaReportMapper extends BaseMapper<KafkaReport> {
}
