/*
 * Maps one row of TB_MQ_KFK_C_RPT, the record kept for a consumed Kafka message. The row holds the
 * message key and body as text, the broker, topic, partition and offset it came from, a success
 * flag, the error reason and a retry count. A row is found by scene plus uniqueKey, the pair also
 * held by KafkaConsumerReportPk. Hibernate stamps the creation and modification times and raises
 * the version on each update. The compensation flag lives only in memory.
 */
package com.garneno.wotu.mq.kafka.core.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import java.util.Date;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;

@Entity
@Table(name = "TB_MQ_KFK_C_RPT")
@IdClass(KafkaConsumerReportPk.class)
@DynamicUpdate
public class KafkaConsumerReport {

    /**
     * 分组 Key 可读类型
     */
    @Column(nullable = false)
    private String keyType;

    /**
     * 分组 Key
     */
    @Column(name = "`key`", nullable = false)
    private String key;

    /**
     * 消息可读类型
     */
    @Column(nullable = false)
    private String messageType;

    /**
     * 消息体，即消息真正的内容，以string存储入库
     */
    @Column(nullable = false, columnDefinition = "text")
    private String message;

    /**
     * 业务场景
     */
    @Column(nullable = false)
    @Id
    private String scene;

    /**
     * 唯一key，与业务场景一起用于定位原始消息
     */
    @Column(nullable = false)
    @Id
    private String uniqueKey;

    /**
     * 数据入库时间
     */
    @Column(nullable = false)
    @JsonFormat(
            timezone = "GMT+8"
    )
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    private Date createTime = new Date();

    /**
     * 数据修改时间
     */
    @JsonFormat(
            timezone = "GMT+8"
    )
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    private Date lastModifyTime = new Date();

    /**
     * 乐观锁（更新数据->时间和 update set where 乐观锁字段）
     */
    @Version
    private int version = 1;

    /**
     * 消息队列 broker 地址
     */
    @Column(nullable = false)
    private String broker;

    /**
     * 消息队列主题
     */
    @Column(nullable = false)
    private String topic;

    /**
     * 消息队列分组-分区 默认-1
     */
    @Column(name = "`partition`")
    private Integer partition = -1;

    /**
     * 消息偏移量 默认-1
     */
    @Column(name = "`offset`")
    private Long offset = -1L;

    /**
     * 错误原因
     */
    @Column(length = 2000)
    private String errorReason;

    /**
     * 是否已消费成功标识 0-否 1-是
     */
    @Column(nullable = false)
    private Integer success = 0;

    /**
     * 重试次数
     */
    @Column(nullable = false)
    private Integer retryCount = 0;

    /**
     * 消费者 bean 名
     */
    private String consumerBean;

    @Transient
    private boolean isCompensation = false;

    public String getKeyType() {
        return keyType;
    }

    public String getKey() {
        return key;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getScene() {
        return scene;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * Optimistic-lock counter that starts at 1. Hibernate checks it in the WHERE clause of each
     * UPDATE and raises it by one, so saving a stale copy fails.
     */
    public int getVersion() {
        return version;
    }

    public String getBroker() {
        return broker;
    }

    public String getTopic() {
        return topic;
    }

    public Integer getPartition() {
        return partition;
    }

    public Long getOffset() {
        return offset;
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * Per the field comment, 0 means not yet consumed successfully and 1 means consumed; every new
     * report starts at 0.
     */
    public Integer getSuccess() {
        return success;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public String getConsumerBean() {
        return consumerBean;
    }

    /**
     * The getter is named isCompensation, so JavaBeans tools and Jackson see the property as
     * compensation, not isCompensation.
     */
    public boolean isCompensation() {
        return isCompensation;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * Gives Jackson the same GMT+8 zone when it reads a date into this setter as when the field is
     * written out.
     */
    @JsonFormat(
            timezone = "GMT+8"
    )
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @JsonFormat(
            timezone = "GMT+8"
    )
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPartition(Integer partition) {
        this.partition = partition;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setConsumerBean(String consumerBean) {
        this.consumerBean = consumerBean;
    }

    public void setCompensation(boolean isCompensation) {
        this.isCompensation = isCompensation;
    }
}
