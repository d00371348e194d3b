package com.garneno.wotu.mq.kafka.core.service;

import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mvc.Model;

import javax.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Kafka消息提供者报告服务
 * </p>
 */
public interface KafkaProducerReportService<K,V>{

    /**
     * <p>
     * 记录生产者消息
     * </p>
     */
    void record(KafkaProducerReportBuilder builder);

    KafkaProducerReport getKafkaProducerReport(@NotBlank String scene, @NotBlank String uniqueKey);

    /**
     * <p>
     * 查询幂等信息
     * </p>
     *
     * @param scene     场景
     * @param uniqueKey 唯一id
     */
    Boolean idempotent(@NotBlank String scene, @NotBlank String uniqueKey);

    /**
     * <p>
     * save
     * </p>
     *
     * @param report 报告
     */
    KafkaProducerReport save(KafkaProducerReport report);

    /**
     * 补偿数据
     */
    void compensate(Date startTime, Date endTime);

    /**
     * 补偿数据
     */
    void compensate(String scene, Date startTime, Date endTime);

    /**
     * 补偿数据
     */
    void compensate();

    /**
     * <p>
     * 补偿消息（按时间点、场景）
     * </p>
     *
     * @param createTime 创建时间
     * @param scene      场景
     */
    default Model<List<KafkaProducerReport>> compensateByCreateTimeAndScene(Date createTime, String scene) {
        // These defaults do nothing and return success with no data. Unlike the consumer side, the
        // three compensate overloads have no default.
        return Model.newSuccess(null);
    }

    /**
     * <p>
     * 补偿消息（按时间点）
     * </p>
     *
     * @param CreateTime 创建时间
     */
    default Model<List<KafkaProducerReport>> compensateByCreateTime(Date CreateTime) {
        return Model.newSuccess(null);
    }

    default Model<List<KafkaProducerReport>> compensateBySceneAndKey(@NotBlank String scene, @NotBlank String uniqueKey) {
        return Model.newSuccess(null);
    }

    /**
     * Returns reports, not scene names; the default is empty.
     */
    default List<KafkaProducerReport> getSecondaryCompensateScenes(List<String> sceneList, Date startTime, Date endTime) {
        return new ArrayList<>();
    }

    /**
     * By default no failed scenes are reported.
     */
    default List<String> getErrorScenes(Date startTime, Date endTime) {
        return new ArrayList<>();
    }

    void sendMessage(KafkaProducerReport report);
}
