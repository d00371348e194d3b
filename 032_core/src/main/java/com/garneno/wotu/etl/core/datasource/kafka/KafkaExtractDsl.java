/*
 * Holds the settings for one Kafka extraction step as a mutable bean that another part of the
 * program reads through the getters. Each setting can be written two ways: through a fluent method
 * named after the setting, which returns this so calls chain, or through the matching JavaBean
 * setter. Nothing is validated or checked against the other settings. Most fields stay null until
 * set, except workLimit (5), filter ("FDW"), isNeedBackQuery (true) and
 * isDeleteNeedBackQuerySwitch (false). getType always reports "kafka", and getKey returns whatever
 * key was last given.
 */
package com.garneno.wotu.etl.core.datasource.kafka;

import com.garneno.wotu.etl.core.model.Extract;

import java.util.List;

/**
 * kafka数据提取DSL
 **/
public class KafkaExtractDsl implements Extract {

    /**
     * Exposed through getKey as required by Extract; null until key or setKey is called.
     */
    String key;
    //默认工作线程数量
    Integer workLimit = 5;
    //主题
    String topic;
    //消费组
    String groupId;
    //kafka broker地址
    String brokers;
    //工作单元过滤
    String filter = "FDW";
    //生产者重试次数
    Integer producerRetryTimes;
    //重试主题
    String retryTopic;
    //详单主题
    String dtlTopic;
    //批处理数量
    Integer batchSize;
    //发送等待时间
    Integer lingerMs;
    //生产者缓冲内存
    Integer bufferMemory;
    //重试key
    String retryKey;
    //调试key
    String debugKey;
    //调试主题
    String debugTopic;
    //调试偏移量
    Long debugOffset;
    //调试kafka broker地址
    String debugBrokers;
    //kafka数据提取标识
    String identifier;
    //kafka ack机制
    String ack;
    //是否需要返查
    boolean isNeedBackQuery = true;
    //删除操作是否需要返查
    boolean isDeleteNeedBackQuerySwitch = false;

    /**
     * 消费从何处开始
     * earliest表示最开始
     * latest表示最新
     * none
     */
    private String autoOffsetReset;

    /**
     * 是否自动提交偏移量
     */
    private String enableAutoCommit;
    /**
     * 自动提交间隔
     */
    private String autoCommitIntervalMs;
    //客户端id
    private String clientId;
    /**
     * 一次往kafka中poll出来的数据条数
     */
    private Integer maxPollRecords;
    //前置主题
    private String preTopic;
    //处理的操作类型
    private List<String> operation;

    /**
     * Each fluent method from here assigns exactly one field and returns this, so a whole
     * configuration can be built in one chained expression.
     */
    public KafkaExtractDsl identifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public KafkaExtractDsl filter(String filter) {
        this.filter = filter;
        return this;
    }

    public KafkaExtractDsl debugKey(String debugKey) {
        this.debugKey = debugKey;
        return this;
    }

    public KafkaExtractDsl debugTopic(String debugTopic) {
        this.debugTopic = debugTopic;
        return this;
    }

    public KafkaExtractDsl debugOffset(Long debugOffset) {
        this.debugOffset = debugOffset;
        return this;
    }

    public KafkaExtractDsl debugBrokers(String debugBrokers) {
        this.debugBrokers = debugBrokers;
        return this;
    }

    public KafkaExtractDsl retryKey(String retryKey) {
        this.retryKey = retryKey;
        return this;
    }

    /**
     * Overrides the true default; the JavaBean equivalent is setNeedBackQuery, not
     * setIsNeedBackQuery.
     */
    public KafkaExtractDsl isNeedBackQuery(boolean isNeedBackQuery) {
        this.isNeedBackQuery = isNeedBackQuery;
        return this;
    }

    /**
     * Overrides the false default; the JavaBean equivalent is setDeleteNeedBackQuerySwitch.
     */
    public KafkaExtractDsl isDeleteNeedBackQuerySwitch(boolean isDeleteNeedBackQuerySwitch) {
        this.isDeleteNeedBackQuerySwitch = isDeleteNeedBackQuerySwitch;
        return this;
    }

    public KafkaExtractDsl producerRetryTimes(Integer producerRetryTimes) {
        this.producerRetryTimes = producerRetryTimes;
        return this;
    }

    public KafkaExtractDsl retryTopic(String retryTopic) {
        this.retryTopic = retryTopic;
        return this;
    }

    public KafkaExtractDsl dtlTopic(String dtlTopic) {
        this.dtlTopic = dtlTopic;
        return this;
    }

    public KafkaExtractDsl batchSize(Integer batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public KafkaExtractDsl lingerMs(Integer lingerMs) {
        this.lingerMs = lingerMs;
        return this;
    }

    public KafkaExtractDsl bufferMemory(Integer bufferMemory) {
        this.bufferMemory = bufferMemory;
        return this;
    }

    public KafkaExtractDsl ack(String ack) {
        this.ack = ack;
        return this;
    }

    public KafkaExtractDsl preTopic(String preTopic) {
        this.preTopic = preTopic;
        return this;
    }

    /**
     * Fixed for every instance regardless of field values, so any caller that dispatches on the
     * type string sees "kafka".
     */
    @Override
    public String getType() {
        return "kafka";
    }

    /**
     * Returns null if neither key nor setKey has been called.
     */
    @Override
    public String getKey() {
        return key;
    }

    public KafkaExtractDsl key(String key) {
        this.key = key;
        return this;
    }

    /**
     * Passing null replaces the default of 5 with null rather than restoring it.
     */
    public KafkaExtractDsl workLimit(Integer workLimit) {
        this.workLimit = workLimit;
        return this;
    }

    /**
     * The fluent name differs from the field: fetchSize writes maxPollRecords, which is read back
     * through getMaxPollRecords, for example fetchSize(500) makes getMaxPollRecords return 500.
     */
    public KafkaExtractDsl fetchSize(Integer maxPollRecords) {
        this.maxPollRecords = maxPollRecords;
        return this;
    }

    public KafkaExtractDsl topic(String topic) {
        this.topic = topic;
        return this;
    }

    public KafkaExtractDsl groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public KafkaExtractDsl brokers(String brokers) {
        this.brokers = brokers;
        return this;
    }

    /**
     * Stored as given; the field notes list earliest, latest and none, but no value is checked
     * here.
     */
    public KafkaExtractDsl autoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
        return this;
    }

    /**
     * Kept as a String rather than a boolean, so the exact text passed in is what
     * getEnableAutoCommit returns.
     */
    public KafkaExtractDsl enableAutoCommit(String enableAutoCommit) {
        this.enableAutoCommit = enableAutoCommit;
        return this;
    }

    public KafkaExtractDsl autoCommitIntervalMs(String autoCommitIntervalMs) {
        this.autoCommitIntervalMs = autoCommitIntervalMs;
        return this;
    }

    public KafkaExtractDsl clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }
    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * through getOperation; null is accepted.
     */
    public KafkaExtractDsl operation(List<String> operations) {
        this.operation = operations;
        return this;
    }

    /**
     * Getters return the stored values unchanged, with no defaults filled in beyond the field
     * initialisers.
     */
    public Integer getWorkLimit() {
        return workLimit;
    }

    public String getTopic() {
        return topic;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getBrokers() {
        return brokers;
    }

    public String getFilter() {
        return filter;
    }

    public Integer getProducerRetryTimes() {
        return producerRetryTimes;
    }

    public String getRetryTopic() {
        return retryTopic;
    }

    public String getDtlTopic() {
        return dtlTopic;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Integer getLingerMs() {
        return lingerMs;
    }

    public Integer getBufferMemory() {
        return bufferMemory;
    }

    public String getRetryKey() {
        return retryKey;
    }

    public String getDebugKey() {
        return debugKey;
    }

    public String getDebugTopic() {
        return debugTopic;
    }

    public Long getDebugOffset() {
        return debugOffset;
    }

    public String getDebugBrokers() {
        return debugBrokers;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAck() {
        return ack;
    }

    /**
     * Boolean accessors use the is prefix, matching the field names, for example isNeedBackQuery
     * returns true on a fresh instance.
     */
    public boolean isNeedBackQuery() {
        return isNeedBackQuery;
    }

    public boolean isDeleteNeedBackQuerySwitch() {
        return isDeleteNeedBackQuerySwitch;
    }

    public String getAutoOffsetReset() {
        return autoOffsetReset;
    }

    public String getEnableAutoCommit() {
        return enableAutoCommit;
    }

    public String getAutoCommitIntervalMs() {
        return autoCommitIntervalMs;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The only read path for the value written by fetchSize or setMaxPollRecords.
     */
    public Integer getMaxPollRecords() {
        return maxPollRecords;
    }

    public String getPreTopic() {
        return preTopic;
    }

    /**
     * Returns the same list reference that operation or setOperation stored, not a copy.
     */
    public List<String> getOperation() {
        return operation;
    }

    /**
     * JavaBean setters from here write the same fields as the fluent methods but return nothing,
     * so the two styles can be mixed and the last write wins.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setWorkLimit(Integer workLimit) {
        this.workLimit = workLimit;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setBrokers(String brokers) {
        this.brokers = brokers;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setProducerRetryTimes(Integer producerRetryTimes) {
        this.producerRetryTimes = producerRetryTimes;
    }

    public void setRetryTopic(String retryTopic) {
        this.retryTopic = retryTopic;
    }

    public void setDtlTopic(String dtlTopic) {
        this.dtlTopic = dtlTopic;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setLingerMs(Integer lingerMs) {
        this.lingerMs = lingerMs;
    }

    public void setBufferMemory(Integer bufferMemory) {
        this.bufferMemory = bufferMemory;
    }

    public void setRetryKey(String retryKey) {
        this.retryKey = retryKey;
    }

    public void setDebugKey(String debugKey) {
        this.debugKey = debugKey;
    }

    public void setDebugTopic(String debugTopic) {
        this.debugTopic = debugTopic;
    }

    public void setDebugOffset(Long debugOffset) {
        this.debugOffset = debugOffset;
    }

    public void setDebugBrokers(String debugBrokers) {
        this.debugBrokers = debugBrokers;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    /**
     * Named without the is prefix while the fluent form keeps it; both write isNeedBackQuery.
     */
    public void setNeedBackQuery(boolean isNeedBackQuery) {
        this.isNeedBackQuery = isNeedBackQuery;
    }

    public void setDeleteNeedBackQuerySwitch(boolean isDeleteNeedBackQuerySwitch) {
        this.isDeleteNeedBackQuerySwitch = isDeleteNeedBackQuerySwitch;
    }

    public void setAutoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
    }

    public void setEnableAutoCommit(String enableAutoCommit) {
        this.enableAutoCommit = enableAutoCommit;
    }

    public void setAutoCommitIntervalMs(String autoCommitIntervalMs) {
        this.autoCommitIntervalMs = autoCommitIntervalMs;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Same field as fetchSize; whichever of the two runs last decides the value.
     */
    public void setMaxPollRecords(Integer maxPollRecords) {
        this.maxPollRecords = maxPollRecords;
    }

    public void setPreTopic(String preTopic) {
        this.preTopic = preTopic;
    }

    /**
     * Like operation, stores the given list by reference.
     */
    public void setOperation(List<String> operation) {
        this.operation = operation;
    }
}
