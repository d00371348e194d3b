/*
 * Composite key of KafkaProducerReport: scene and uniqueKey together identify one producer report
 * row. It is serializable and has a public no-argument constructor, as a JPA id class must.
 */
package com.garneno.wotu.mq.kafka.core.entity;

import java.io.Serializable;

public class KafkaProducerReportPk implements Serializable {

    private String scene;
    private String uniqueKey;

    public KafkaProducerReportPk() {
    }

    public String getScene() {
        return scene;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
