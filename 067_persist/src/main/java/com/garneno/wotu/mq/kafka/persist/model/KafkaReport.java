/*
 * MyBatis-Plus mapping of TB_MQ_KFK_RPT with generated accessors. key, partition and offset are
 * backtick-quoted, MySQL style, because they clash with SQL keywords in the generated statements.
 */
package com.garneno.wotu.mq.kafka.persist.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * One row per message key and message type: the outcome of its last send.
 */
@Data
@TableName("TB_MQ_KFK_RPT")
public class KafkaReport {
    private String message;
    @TableField("`key`")
    private String key;
    private String keyType;
    private String messageType;
    private String topic;
    @TableField("`partition`")
    private Integer partition;
    @TableField("`offset`")
    private Long offset;
    private String broker;
    private Boolean sendSuccess;
    private String errorReason;
    private Integer retryCount;
    private Date lastSendTime;
}
