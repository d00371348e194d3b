/*
 * Runs the configured SQL on the data source named in the settings and returns the rows it yields
 * as a new batch. queryBefore returning false skips the query and passes the batch through
 * unchanged. queryParams computes named parameters from the batch and the job context.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.transform.AbstractTransform;

import java.util.Map;

/**
 * 以本批数据算出的参数执行 query, 结果作为新的一批数据
 */
public class JdbcTransform extends AbstractTransform<JdbcTransformDsl> {

    private final JdbcDataSource jdbcDataSource;

    public JdbcTransform(JdbcTransformDsl dsl, JobContext<?> context) {
        super(dsl, context);
        // The data source is looked up once at construction, by the name in dsl.
        jdbcDataSource = DatasourceManager.INSTANCE.getDatasource(dsl.getDataSource());
    }

    @Override
    public LoadData transform(LoadData loadDatas, String datatype) {
        if (transformConfig.getQueryBefore() != null && !transformConfig.getQueryBefore().apply(loadDatas, context)) {
            return loadDatas;
        }
        Map<String, Object> params = transformConfig.getQueryParams() == null ? null : transformConfig.getQueryParams().apply(loadDatas, context);
        // With no params function, or when it returns null, the SQL runs as plain text without
        // binding.
        if (params == null) {
            return new LoadData(jdbcDataSource.queryForList(transformConfig.getQuery()));
        }
        return new LoadData(jdbcDataSource.queryForList(transformConfig.getQuery(), params));
    }
}
