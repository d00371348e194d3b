/*
 * Common view of a load step: its key, type tag and data-source name.
 */
package com.garneno.wotu.etl.core.model;

public interface Load {
    String JDBC = "jdbc";
    String KAFKA = "Kafka";
    String HTTP = "http";
    String getKey();
    String getType();
    String getDatasource();
}
