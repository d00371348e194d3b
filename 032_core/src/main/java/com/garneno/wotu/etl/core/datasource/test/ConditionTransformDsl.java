package com.garneno.wotu.etl.core.datasource.test;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.model.Transform;
import com.garneno.wotu.etl.core.model.TransformContainer;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Transform configuration for a "condition" step. The fluent methods and the bean setters write
 * the same fields, so either style can build it. The fluent ones return this for chaining.
 */
public class ConditionTransformDsl extends TransformContainer implements Transform {
    private String key;
    private String dataSource;
    private String query;
    private String transformType;
    private BiFunction<LoadData, JobContext, Map<String, Object>> queryParams;
    private BiFunction<LoadData, JobContext, Boolean> queryBefore;
    private BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> sqlWithParams;

    /**
     * Get the transformation type
     *
     * @return get type
     */
    @Override
    public String getType() {
        // Always "condition", whatever transformType holds; transformType is stored separately and
        // not consulted here.
        return "condition";
    }

    /**
     * Get the transform key
     *
     * @return get key
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * Set the transform type
     *
     * @param transformType transform type
     * @return instance
     */
    public ConditionTransformDsl transformType(String transformType) {
        this.transformType = transformType;
        return this;
    }

    /**
     * Set the transform key
     *
     * @param key key
     * @return dsl instance
     */
    public ConditionTransformDsl key(String key) {
        this.key = key;
        return this;
    }

    /**
     * Set the data source name
     *
     * @param dataSource data source
     * @return dsl instance
     */
    public ConditionTransformDsl dataSource(String dataSource) {
        // The name is resolved through DatasourceManager when ContiditionTransform is constructed,
        // so it must be set before then; changing it later does not affect an existing transform.
        this.dataSource = dataSource;
        return this;
    }

    /**
     * setting query
     *
     * @param query query
     * @return dsl instance
     */
    public ConditionTransformDsl query(String query) {
        this.query = query;
        return this;
    }

    /**
     * setting sqlWithParams
     *
     * @param sqlWithParams sql with params
     * @return dsl instance
     */
    public ConditionTransformDsl sqlWithParams(BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> sqlWithParams) {
        // Keys are SQL text and values are lists of parameter maps; the SQL runs once per map.
        // Give parameter names without a leading colon, since the transform adds ":" to every key.
        // Left unset, the transform returns null.
        this.sqlWithParams = sqlWithParams;
        return this;
    }

    /**
     * setting query params
     *
     * @param queryParams query params
     * @return dsl instance
     */
    public ConditionTransformDsl queryParams(BiFunction<LoadData, JobContext, Map<String, Object>> queryParams) {
        this.queryParams = queryParams;
        return this;
    }

    /**
     * setting query before.
     *
     * @param queryBefore query before function
     * @return dsl instance
     */
    public ConditionTransformDsl queryBefore(BiFunction<LoadData, JobContext, Boolean> queryBefore) {
        this.queryBefore = queryBefore;
        return this;
    }

    /**
     * Gets query.
     *
     * @return the query
     */
    public String getQuery() {
        return query;
    }

    /**
     * Gets transform type.
     *
     * @return the transform type
     */
    public String getTransformType() {
        return transformType;
    }

    /**
     * Gets query params.
     *
     * @return query params
     */
    public BiFunction<LoadData, JobContext, Map<String, Object>> getQueryParams() {
        return queryParams;
    }

    /**
     * Gets query before.
     *
     * @return query before
     */
    public BiFunction<LoadData, JobContext, Boolean> getQueryBefore() {
        return queryBefore;
    }

    /**
     * Gets sql with params.
     *
     * @return sql with params
     */
    public BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> getSqlWithParams() {
        return sqlWithParams;
    }

    /**
     * Sets key.
     *
     * @param key key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Sets data source.
     *
     * @param dataSource data source
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Sets query.
     *
     * @param query query
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Sets transform type.
     *
     * @param transformType transform type
     */
    public void setTransformType(String transformType) {
        this.transformType = transformType;
    }

    /**
     * Sets query params.
     *
     * @param queryParams query params
     */
    public void setQueryParams(BiFunction<LoadData, JobContext, Map<String, Object>> queryParams) {
        this.queryParams = queryParams;
    }

    /**
     * Sets query before.
     *
     * @param queryBefore query before
     */
    public void setQueryBefore(BiFunction<LoadData, JobContext, Boolean> queryBefore) {
        this.queryBefore = queryBefore;
    }

    /**
     * Sets sql with params.
     *
     * @param sqlWithParams sql with params
     */
    public void setSqlWithParams(BiFunction<LoadData, JobContext, Map<String, List<Map<String, Object>>>> sqlWithParams) {
        this.sqlWithParams = sqlWithParams;
    }

    /**
     * Gets data source.
     *
     * @return data source
     */
    public String getDataSource() {
        return dataSource;
    }
}
