/*
 * Service contract over consumer reports, covering saving, lookup by scene and unique key,
 * idempotency checks and compensation of failed consumption. Implementations must provide save,
 * addWithNewTx, getKafkaConsumerReport, idempotent and consume-independent logic. The three
 * compensate overloads throw at runtime unless overridden. The remaining defaults return an empty
 * list, false, or a success Model with null data.
 */
package com.garneno.wotu.mq.kafka.core.service;

import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mvc.Model;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 消费报告服务
 * </p>
 */
public interface KafkaConsumerReportService {

    KafkaConsumerReport save(KafkaConsumerReport report);

    KafkaConsumerReport addWithNewTx(KafkaConsumerReport report);

    KafkaConsumerReport getKafkaConsumerReport(@NotBlank String scene, @NotBlank String uniqueKey);


    /**
     * 查询幂等信息
     *
     * @param scene     场景
     * @param uniqueKey 唯一id
     */
    Boolean idempotent(@NotBlank String scene, @NotBlank String uniqueKey);

    /**
     * 补偿数据
     */
    default void compensate(Date startTime, Date endTime) {
        // Because this is a default rather than abstract, a missing implementation compiles and
        // only fails when compensation is called.
        throw new RuntimeException("必须实现KAFKA消费补偿的方法");
    }

    /**
     * 补偿数据
     */
    default void compensate(String scene, Date startTime, Date endTime) {
        throw new RuntimeException("必须实现KAFKA消费补偿的方法");
    }

    /**
     * 补偿数据
     */
    default void compensate() {
        throw new RuntimeException("必须实现KAFKA消费补偿的方法");
    }


    /**
     * <p>
     * 补偿消息（按时间点、场景）
     * </p>
     *
     * @param createTime 创建时间
     * @param scene      场景
     */
    default Model<List<KafkaConsumerReport>> compensateByCreateTimeAndScene(Date createTime, String scene) {
        // A success Model whose data is null, so callers must null-check the list before using it.
        return Model.newSuccess(null);
    }

    /**
     * Returns an empty, mutable list when not overridden.
     */
    default List<String> getErrorScenes(Date startTime, Date endTime) {
        return new ArrayList<>();
    }

    /**
     * <p>
     * 补偿消息（按时间点）
     * </p>
     *
     * @param CreateTime 创建时间
     */
    default Model<List<KafkaConsumerReport>> compensateByCreateTime(Date CreateTime) {
        return Model.newSuccess(null);
    }

    /**
     * Default yields success with null data, the same as the other compensateBy methods.
     */
    default Model<List<KafkaConsumerReport>> compensateBySceneAndKey(@NotBlank String scene, @NotBlank String uniqueKey) {
        return Model.newSuccess(null);
    }

    /**
     * UI界面补偿使用
     *
     * @param scene   场景
     * @param success 成功
     * @param retry   重试计数
     * @return {@code List<KafkaConsumerReport> }
     */
    default List<KafkaConsumerReport> getCompensateDataForUI(@NotBlank String scene, Integer success, Integer retry) {
        // Returns an empty list when not overridden, so the UI shows nothing to compensate.
        return new ArrayList<>();
    }


    /**
     * <p>
     * 忽略当前消费者信息
     * </p>
     */
    default Boolean ignoreCurrentConsumer(@NotNull String scene, @NotNull String uniqueKey){
        // Returns false by default, meaning no consumer is skipped.
        return false;
    }
}
