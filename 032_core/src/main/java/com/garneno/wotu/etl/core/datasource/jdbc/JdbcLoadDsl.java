/*
 * Holds the settings of one JDBC load step: datasource and table names, the values,
 * where-condition, insert-filter and mapping maps, an optional self-defined SQL and a load
 * strategy name. JdbcLoad reads these to build and run its SQL. Chainable methods store one value
 * and return the same instance, and the ones that take a Groovy closure turn it into a map through
 * JsonDelegate. getType reports "jdbc" and getDatasource returns the configured name, which
 * JdbcLoad uses to look up its connection.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.garneno.wotu.etl.core.model.Load;
import com.garneno.wotu.etl.core.model.TransformContainer;

import groovy.json.JsonDelegate;
import groovy.lang.Closure;

import java.util.Map;

/**
 * JDBC 数据加载配置
 *
 * @see JdbcDataSource
 */
public class JdbcLoadDsl extends TransformContainer implements Load {

    private String key;

    /*** JDBC Config*/
    private String dataSource;

    /** * 操作类型 详见{@link SaveType}*/
    private SaveType saveType;

    /** * 真实数据库表名 或 视图名字*/
    private String tableName;

    /** * values 更新数据信息*/
    private Map values;

    /** * mergeOn 更新匹配信息*/
    private Map mergeOn;

    /** * mapCondition where 匹配条件*/
    private Map mapCondition;

    /** * 自定义 sql 语句*/
    private String selfDefinedSql;

    /**
     * Filled from a closure's content by mapping(...) or directly by setMapping.
     */
    private Map mapping;

    /**
     * JdbcLoad passes this to SqlUtils.makeInsertSql for insert pages; it is null unless
     * insertFilter or setInsertFilterMap ran.
     */
    private Map insertFilterMap;

    /**
     * Defaults to the defualtStrategy name. JdbcLoad compares this value, ignoring case, with
     * selfStrategy to decide whether every group is written as softDelete.
     */
    private String loadType = LoadType.defualtStrategy.name();

    @Override
    public String getType() {
        return "jdbc";
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDatasource() {
        return dataSource;
    }

    public JdbcLoadDsl key(String key) {
        this.key = key;
        return this;
    }

    public JdbcLoadDsl dataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public JdbcLoadDsl tableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * JdbcLoad does not use the stored SaveType to choose its SQL; it uses the operation key of
     * each row group.
     */
    public JdbcLoadDsl saveType(SaveType saveType) {
        this.saveType = saveType;
        return this;
    }

    public JdbcLoadDsl values(Closure values) {
        this.values = JsonDelegate.cloneDelegateAndGetContent(values);
        return this;
    }

    /**
     * Any string is accepted. Only a value equal to selfStrategy (case ignored), together with a
     * non-null selfDefinedSql, changes how JdbcLoad writes.
     */
    public JdbcLoadDsl loadType(String loadType) {
        this.loadType = loadType;
        return this;
    }

    /**
     * Stored as mapCondition. JdbcLoad passes it to the update and soft-delete SQL builders and
     * puts it in its error message for unknown operation types.
     */
    public JdbcLoadDsl where(Closure map) {
        this.mapCondition = JsonDelegate.cloneDelegateAndGetContent(map);
        return this;
    }

    public JdbcLoadDsl insertFilter(Closure insertFilterMap) {
        this.insertFilterMap = JsonDelegate.cloneDelegateAndGetContent(insertFilterMap);
        return this;
    }

    public JdbcLoadDsl selfDefinedSql(String selfDefinedSql) {
        this.selfDefinedSql = selfDefinedSql;
        return this;
    }

    public JdbcLoadDsl mapping(Closure mapping) {
        this.mapping = JsonDelegate.cloneDelegateAndGetContent(mapping);
        return this;
    }

    public SaveType getSaveType() {
        return saveType;
    }

    public String getTableName() {
        return tableName;
    }

    public Map getValues() {
        return values;
    }

    public Map getMergeOn() {
        return mergeOn;
    }

    public Map getMapCondition() {
        return mapCondition;
    }

    public String getSelfDefinedSql() {
        return selfDefinedSql;
    }

    public Map getMapping() {
        return mapping;
    }

    public Map getInsertFilterMap() {
        return insertFilterMap;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setSaveType(SaveType saveType) {
        this.saveType = saveType;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setValues(Map values) {
        this.values = values;
    }

    /**
     * mergeOn has no chainable method, so this setter is the only way to fill it.
     */
    public void setMergeOn(Map mergeOn) {
        this.mergeOn = mergeOn;
    }

    public void setMapCondition(Map mapCondition) {
        this.mapCondition = mapCondition;
    }

    public void setSelfDefinedSql(String selfDefinedSql) {
        this.selfDefinedSql = selfDefinedSql;
    }

    public void setMapping(Map mapping) {
        this.mapping = mapping;
    }

    public void setInsertFilterMap(Map insertFilterMap) {
        this.insertFilterMap = insertFilterMap;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }
}
