/*
 * Holds the configuration of a Kafka load step: the data source name, the target topic, the
 * message key and the function that builds each message body. Values are set either through
 * chained fluent methods or through plain setters. KafkaLoad reads the topic, msgKey, datasource
 * and body function from it, and getType reports the fixed type "Kafka".
 */
package com.garneno.wotu.etl.core.datasource.es;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.model.Load;
import com.garneno.wotu.etl.core.model.TransformContainer;

import java.util.Map;
import java.util.function.BiFunction;

public class KafkaLoadDsl extends TransformContainer implements Load {

    private String key;
    private String dataSource;
    private String topic;
    private String msgKey;
    private String msg;
    /**
     * Receives a one-row LoadData plus the job context and returns the message map. When it
     * returns null or an empty map, KafkaLoad sends nothing for that row.
     */
    private BiFunction<LoadData, JobContext, Map<String, Object>> jsonObject;

    @Override
    public String getType() {
        return "Kafka";
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDatasource() {
        return this.dataSource;
    }

    /**
     * The fluent methods return this, so a step can be built as new
     * KafkaLoadDsl().dataSource("ds").topic("t").msgKey("k").
     */
    public com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl topic(String topic) {
        this.topic = topic;
        return this;
    }

    public com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl msgKey(String msgKey) {
        this.msgKey = msgKey;
        return this;
    }

    public com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl dataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl msg(String msg) {
        this.msg = msg;
        return this;
    }
    /**
     * kafkaMsgBody and setJsonObject write the same field, so whichever is called last wins.
     */
    public com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl kafkaMsgBody(BiFunction<LoadData, JobContext, Map<String, Object>> jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }


    public String getTopic() {
        return topic;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public BiFunction<LoadData, JobContext, Map<String, Object>> getJsonObject() {
        return jsonObject;
    }

    /**
     * The key has only this setter and no fluent method.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public void setJsonObject(BiFunction<LoadData, JobContext, Map<String, Object>> jsonObject) {
        this.jsonObject = jsonObject;
    }
}
