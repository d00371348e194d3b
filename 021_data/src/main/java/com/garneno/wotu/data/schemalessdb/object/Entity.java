package com.garneno.wotu.data.schemalessdb.object;

import java.util.Map;

import lombok.Data;

/**
 * One item of a table: its key tuple (when known) and its attributes.
 */
@Data
public class Entity {

    private String tableName;

    private KeyTuple keyTuple;

    private Map<String, Object> data;

    public Entity(String tableName, KeyTuple keyTuple, Map<String, Object> data) {
        this.tableName = tableName;
        this.keyTuple = keyTuple;
        this.data = data;
    }

    public Entity(String tableName, Map<String, Object> data) {
        this(tableName, null, data);
    }
}
