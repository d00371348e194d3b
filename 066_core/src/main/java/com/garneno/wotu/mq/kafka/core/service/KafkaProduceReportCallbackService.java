package com.garneno.wotu.mq.kafka.core.service;

import java.util.Date;

/**
 * 发送kafka消息报告回调服务
 *
 */
public interface KafkaProduceReportCallbackService {

    /**
     * 更新失败消息
     *
     * @param topic        主题名称
     * @param business     业务唯一标识
     * @param partition    分区号
     * @param err          需存的异常信息
     * @param updateTime   日志更新时间
     */
    void updateError(String topic, String business, Integer partition, String err,Date updateTime);

    /**
     * 更新发送成功记录
     * @param topic       主题名称
     * @param business    业务唯一标识
     * @param partition   分区号
     * @param offset      偏移量
     * @param updateTime  日志跟新时间
     */
    void updateSuccess(String topic, String business, Integer partition, Long offset,Date updateTime);

}
