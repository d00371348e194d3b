/*
 * Common view of a transform step: a key and a type tag.
 */
package com.garneno.wotu.etl.core.model;

public interface Transform {
    String JDBC = "jdbc";
    String CONDITION = "condition";
    String getKey();
    String getType();
}
