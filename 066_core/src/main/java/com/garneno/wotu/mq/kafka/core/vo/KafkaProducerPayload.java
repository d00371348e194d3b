/*
 * Bundles a key, a data value, a send delay and a report. send() looks up a WotuKafkaProducer in
 * the Spring context under the bean name the report holds and passes it this whole payload, so the
 * producer reads key, data and delay from here.
 */
package com.garneno.wotu.mq.kafka.core.vo;

import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.service.WotuKafkaProducer;

import java.io.Serializable;

public class KafkaProducerPayload<K,V> implements Serializable {
    private KafkaProducerReport report;
    private K key;
    private V data;
    //发送延时时长，单位秒
    private long delaySec = 0;

    public KafkaProducerReport getReport() {
        return report;
    }

    public K getKey() {
        return key;
    }

    public V getData() {
        return data;
    }

    public long getDelaySec() {
        return delaySec;
    }

    public void setReport(KafkaProducerReport report) {
        this.report = report;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public void setData(V data) {
        this.data = data;
    }

    public void setDelaySec(long delaySec) {
        this.delaySec = delaySec;
    }

    /**
     * Sends this payload through the WotuKafkaProducer bean named on its report.
     */
    public void send() {
        // The report must be set first, or this throws a NullPointerException; the bean is looked
        // up again on every call.
        SpringUtil.getBean(report.getProducerBean(), WotuKafkaProducer.class).send(this);
    }
}
