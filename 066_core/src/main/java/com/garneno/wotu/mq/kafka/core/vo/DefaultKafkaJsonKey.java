/*
 * Serializable key that pairs a scene string with a unique-key string; fill it through the
 * two-argument constructor or through the setters.
 */
package com.garneno.wotu.mq.kafka.core.vo;

import java.io.Serializable;

public class DefaultKafkaJsonKey implements Serializable {
    private String scene;
    private String uniqueKey;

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

    public DefaultKafkaJsonKey(String scene, String uniqueKey) {
        this.scene = scene;
        this.uniqueKey = uniqueKey;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public DefaultKafkaJsonKey() {
    }
}
