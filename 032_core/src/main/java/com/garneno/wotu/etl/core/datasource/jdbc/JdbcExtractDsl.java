/*
 * Holds the settings of one JDBC extract job. They can be filled through chainable methods, each
 * of which stores one value and returns the same instance, or through plain setters, and are read
 * back through getters. getType reports "jdbc" and getKey returns the key field to satisfy
 * Extract. The two query overloads are the only members besides setQueryParams that assign
 * queryParams: the one-argument form resets it to an empty map, and the two-argument form turns a
 * Groovy closure into a map through JsonDelegate. Most fields are package-visible, so code in the
 * same package can also read them directly.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.google.common.collect.Maps;
import com.garneno.wotu.etl.core.model.Extract;
import com.garneno.wotu.etl.core.model.TransformContainer;

import groovy.json.JsonDelegate;
import groovy.lang.Closure;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC 抽取配置
 *
 * @see JdbcDataSource
 */
public class JdbcExtractDsl extends TransformContainer implements Extract {
    private static final Logger log = LoggerFactory.getLogger(JdbcExtractDsl.class);

    /*** 唯一key*/
    /* default */ String key;

    /*** JDBC Config*/
    /* default */ String dataSource;

    /*** 定时任务CRON*/
    /* default */ String cron;
    /* default */ Boolean enableCron;

    /* default */ String commandDatasource;
    /* default */ String commandTopic;

    /*** 是否游标拉取*/
    /* default */ boolean cursorMode;

    /** * cron 清理*/
    /* default */ Boolean disEnableExtract = false;

    /** * 查询语句*/
    /* default */ String query;
    /* default */ Integer workLimit;

    /**
     * Null until a query overload or setQueryParams assigns it; setQuery alone leaves it as it
     * was.
     */
    private Map<String, Object> queryParams;

    /**
     * Starts at 0 and changes only through fetchSize or setFetchSize; as a primitive it can never
     * be null, unlike workLimit.
     */
    private int fetchSize = 0;

    /* default */ String clearQueue;
    /* default */ Boolean pauseOther;

    @Override
    public String getType() {
        return "jdbc";
    }

    @Override
    public String getKey() {
        return key;
    }

    public JdbcExtractDsl key(String key) {
        this.key = key;
        return this;
    }

    public JdbcExtractDsl dataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public JdbcExtractDsl cron(String cron) {
        this.cron = cron;
        return this;
    }

    public JdbcExtractDsl enableCron(Boolean enableCron) {
        this.enableCron = enableCron;
        return this;
    }

    /**
     * Stores into disEnableExtract, whose initial value is false; passing null replaces that
     * default with null.
     */
    public JdbcExtractDsl enableCronDelete(Boolean disEnableExtract) {
        this.disEnableExtract = disEnableExtract;
        return this;
    }

    public JdbcExtractDsl commandDatasource(String commandDatasource) {
        this.commandDatasource = commandDatasource;
        return this;
    }

    /**
     * The argument is kept as commandTopic and read back by getCommandTopic.
     */
    public JdbcExtractDsl commandTopic(String commandQueue) {
        this.commandTopic = commandQueue;
        return this;
    }

    /**
     * The Boolean is unboxed into the primitive cursorMode, so passing null throws
     * NullPointerException here.
     */
    public JdbcExtractDsl cursorMode(Boolean cursorMode) {
        this.cursorMode = cursorMode;
        return this;
    }

    public JdbcExtractDsl workLimit(Integer workLimit) {
        this.workLimit = workLimit;
        return this;
    }

    public JdbcExtractDsl fetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
        return this;
    }
    public JdbcExtractDsl clearQueue(String clearQueue) {
        this.clearQueue = clearQueue;
        return this;
    }
    public JdbcExtractDsl pauseOther(Boolean pauseOther) {
        this.pauseOther = pauseOther;
        return this;
    }



    public JdbcExtractDsl query(String query) {
        this.query = query;
        // Setting a new query also drops parameters captured by an earlier two-argument call,
        // leaving an empty insertion-ordered map rather than null.
        this.queryParams = Maps.newLinkedHashMap();
        return this;
    }
    public JdbcExtractDsl query(String query, Closure<?> queryParam) {
        this.query = query;
        // The closure runs against a JSON delegate and the entries it sets become the parameter
        // map, so a body such as id 5 yields a map holding id=5.
        this.queryParams = JsonDelegate.cloneDelegateAndGetContent(queryParam);
        return this;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getCron() {
        return cron;
    }

    public Boolean getEnableCron() {
        return enableCron;
    }

    public String getCommandDatasource() {
        return commandDatasource;
    }

    public String getCommandTopic() {
        return commandTopic;
    }

    public boolean isCursorMode() {
        return cursorMode;
    }

    public Boolean getDisEnableExtract() {
        return disEnableExtract;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public String getClearQueue() {
        return clearQueue;
    }

    public Boolean getPauseOther() {
        return pauseOther;
    }

    public String getQuery() {
        return query;
    }

    public Integer getWorkLimit() {
        return workLimit;
    }

    public Map<String, Object> getQueryParams() {
        return queryParams;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public void setEnableCron(Boolean enableCron) {
        this.enableCron = enableCron;
    }

    public void setCommandDatasource(String commandDatasource) {
        this.commandDatasource = commandDatasource;
    }

    public void setCommandTopic(String commandTopic) {
        this.commandTopic = commandTopic;
    }

    public void setCursorMode(boolean cursorMode) {
        this.cursorMode = cursorMode;
    }

    public void setDisEnableExtract(Boolean disEnableExtract) {
        this.disEnableExtract = disEnableExtract;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public void setClearQueue(String clearQueue) {
        this.clearQueue = clearQueue;
    }

    public void setPauseOther(Boolean pauseOther) {
        this.pauseOther = pauseOther;
    }

    /**
     * Unlike the query methods, this does not reset queryParams.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setWorkLimit(Integer workLimit) {
        this.workLimit = workLimit;
    }

    public void setQueryParams(Map<String, Object> queryParams) {
        this.queryParams = queryParams;
    }
}
