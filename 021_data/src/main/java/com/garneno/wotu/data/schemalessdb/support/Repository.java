/*
 * Storage contract behind the template, with operations addressed by table name. RepositoryFactory
 * calls init with the config before it hands an implementation back.
 */
package com.garneno.wotu.data.schemalessdb.support;

import com.garneno.wotu.data.schemalessdb.config.BaseConfig;
import com.garneno.wotu.data.schemalessdb.object.Condition;
import com.garneno.wotu.data.schemalessdb.object.Entity;
import com.garneno.wotu.data.schemalessdb.object.KeyTuple;
import com.garneno.wotu.data.schemalessdb.object.ScanCondition;

import java.util.List;

public interface Repository {

    void init(BaseConfig config);

    void add(String tableName, Entity entity);
    void batchAdd(String tableName, List<Entity> entities);
    Entity get(String tableName, KeyTuple keyTuple);
    void delete(String tableName, KeyTuple keyTuple);
    List<Entity> query(String tableName, Condition condition);
    List<Entity> queryByPage(String tableName, Condition condition, int page, int size);

    /**
     * Pages through a table by a ScanCondition rather than by a key Condition.
     */
    List<Entity> ScanByPage(String tableName, ScanCondition scanCondition, int page, int size);
}
