/*
 * Configuration object for a transform of type "condition", built either by chained fluent calls
 * or by plain setters. It holds a key, a datasource name, a query string, a transform type and
 * three callbacks that each take the current LoadData and JobContext. ContiditionTransform reads
 * the datasource name to look up its JDBC source. It then calls the sqlWithParams callback on
 * every transform to get the SQL statements to run. The other fields are only stored here and read
 * back through getters.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.model.Transform;
import com.garneno.wotu.etl.core.model.TransformContainer;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class ConditionTransformDsl extends TransformContainer  implements  Transform{
    private String key;
    private String dataSource;
    private String query;
    private String transformType;


    private BiFunction<LoadData, JobContext, Map<String, Object>> queryParams;
    private BiFunction<LoadData, JobContext, Boolean> queryBefore;
    /**
     * Maps each SQL string to a list of parameter maps. ContiditionTransform runs the SQL once for
     * each map in the list, or once with no parameters when the list is null or empty.
     */
    private BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> sqlWithParams;

    @Override
    public String getType() {
        // Fixed type identifier. It does not depend on the transformType field.
        return "condition";
    }

    @Override
    public String getKey(){
        return this.key;
    }

    /**
     * Each fluent method sets one field and returns this, so a config can be chained, e.g. new
     * ConditionTransformDsl().key("k").dataSource("ds").sqlWithParams(fn).
     */
    public ConditionTransformDsl transformType(String transformType){
        this.transformType = transformType;
        return  this;
    }
    public ConditionTransformDsl key(String key){
        this.key = key;
        return  this;
    }

    public ConditionTransformDsl dataSource(String dataSource){
        this.dataSource = dataSource;
        return  this;
    }

    public ConditionTransformDsl query(String query){
        this.query = query;
        return this;
    }

    public ConditionTransformDsl sqlWithParams(BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> sqlWithParams) {
        this.sqlWithParams = sqlWithParams;
        return this;
    }

    public ConditionTransformDsl queryParams(BiFunction<LoadData, JobContext, Map<String, Object>> queryParams){
        this.queryParams = queryParams;
        return  this;
    }

    public ConditionTransformDsl queryBefore(BiFunction<LoadData, JobContext, Boolean> queryBefore){
        this.queryBefore = queryBefore;
        return  this;
    }

    public String getQuery() {
        return query;
    }

    public String getTransformType() {
        return transformType;
    }

    public BiFunction<LoadData, JobContext, Map<String, Object>> getQueryParams() {
        return queryParams;
    }

    public BiFunction<LoadData, JobContext, Boolean> getQueryBefore() {
        return queryBefore;
    }

    public BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> getSqlWithParams() {
        return sqlWithParams;
    }

    /**
     * The setters write the same fields as the fluent methods above but return nothing.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTransformType(String transformType) {
        this.transformType = transformType;
    }

    public void setQueryParams(BiFunction<LoadData, JobContext, Map<String, Object>> queryParams) {
        this.queryParams = queryParams;
    }

    public void setQueryBefore(BiFunction<LoadData, JobContext, Boolean> queryBefore) {
        this.queryBefore = queryBefore;
    }

    public void setSqlWithParams(BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> sqlWithParams) {
        this.sqlWithParams = sqlWithParams;
    }

    public String getDataSource() {
        return dataSource;
    }
}
