/*
 * Common view of an extract step: a key plus a type tag taken from these constants.
 */
package com.garneno.wotu.etl.core.model;

 public interface Extract {
    String JDBC = "jdbc";
    String HERMES = "hermes";
    String TEST="test";
    String TEST1="test1";
    String CRON = "cron";
    String KAFKA = "kafka";
    String getKey();
    String getType();

}
