/*
 * Gives callers one front for table operations. init turns the config's type name into a
 * repository through RepositoryType and RepositoryFactory and stores it. Every later call forwards
 * unchanged to that stored repository, so init has to run first.
 */
package com.garneno.wotu.data.schemalessdb.core;

import com.garneno.wotu.data.schemalessdb.config.BaseConfig;
import com.garneno.wotu.data.schemalessdb.object.Condition;
import com.garneno.wotu.data.schemalessdb.object.Entity;
import com.garneno.wotu.data.schemalessdb.object.KeyTuple;
import com.garneno.wotu.data.schemalessdb.support.Repository;
import com.garneno.wotu.data.schemalessdb.support.SchemaLessAccessor;

import java.util.List;

public class SchemaLessTemplate extends SchemaLessAccessor {

    /**
     * An unmatched name, or "hbase", makes the factory return null without initialising anything,
     * and that null is what gets stored.
     */
    public void init(BaseConfig config) {
        Repository repository = RepositoryFactory
                .build(RepositoryType.createByName(config.getType()), config);
        setRepository(repository);
    }

    public void add(String tableName, Entity entity) {
        getRepository().add(tableName, entity);
    }

    public void batchAdd(String tableName, List<Entity> entities) {
        getRepository().batchAdd(tableName, entities);
    }

    public Entity get(String tableName, KeyTuple keyTuple) {
        return getRepository().get(tableName, keyTuple);
    }

    public void delete(String tableName, KeyTuple keyTuple) {
        getRepository().delete(tableName, keyTuple);
    }

    public List<Entity> query(String tableName, Condition condition) {
        return getRepository().query(tableName, condition);
    }

    /**
     * page and size pass through untouched; whether pages count from zero or one is settled by the
     * repository.
     */
    public List<Entity> queryByPage(String tableName, Condition condition, int page, int size) {
        return getRepository().queryByPage(tableName, condition, page, size);
    }
}
