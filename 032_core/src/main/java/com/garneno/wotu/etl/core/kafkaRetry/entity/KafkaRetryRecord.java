/*
 * A message held for retry or dead-letter handling: its topic, key, rows and their count, a note,
 * the attempts so far and the next time.
 */
package com.garneno.wotu.etl.core.kafkaRetry.entity;

import com.alibaba.fastjson.JSONArray;
import lombok.Data;

/**
 * 进入重试/死信队列的消息
 */
@Data
public class KafkaRetryRecord {
    private String topic;
    private String key;
    private Integer size;
    private JSONArray data;
    private String markMsg;
    private Integer retryTimes;
    private Long nextTime;
}
