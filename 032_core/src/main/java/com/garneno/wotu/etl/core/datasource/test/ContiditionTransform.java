/*
 * Runs SQL queries against one JDBC data source and gathers all returned rows into a new LoadData.
 * The data source is looked up once by the name held in the ConditionTransformDsl. On each
 * transform call, the DSL's sqlWithParams function turns the incoming load data and job context
 * into a map from SQL text to a list of parameter maps. Every parameter key gets a colon prefix,
 * and then each SQL string runs once per parameter map.
 */
package com.garneno.wotu.etl.core.datasource.test;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcDataSource;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.transform.AbstractTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ContiditionTransform extends AbstractTransform<ConditionTransformDsl> {

    private final JdbcDataSource jdbcDataSource;

    /**
     * Instantiates a new Contidition transform.
     *
     * @param dsl     dsl java
     * @param context context
     */
    public ContiditionTransform(ConditionTransformDsl dsl, JobContext<?> context) {
        super(dsl, context);
        // The lookup happens only here, so the DSL's dataSource must already be set when the
        // transform is built; later changes to the DSL have no effect on it.
        jdbcDataSource = DatasourceManager.INSTANCE.getDatasource(dsl.getDataSource());
    }

    /**
     * Execute the queries built from the load data and collect their results.
     *
     * @param loadDatas    the load data
     * @param transformKey the transform key
     * @return the query results
     */
    @Override
    public LoadData transform(LoadData loadDatas, String transformKey) {
        try {
            return doTransform(loadDatas);
        } catch (Exception e) {
            // Any exception from the user function or a query is propagated to the caller.
            throw new IllegalStateException("Condition transform failed", e);
        }
    }

    private LoadData doTransform(LoadData loadDatas) {
        // LoadData list
        List<Map<String, Object>> results = new ArrayList<>();
        // The sqlWithParams function must be set on the DSL before transform runs, because it is
        // applied directly.
        Map<String, List<Map<String, Object>>> sqlParamMap =
                ((ConditionTransformDsl) transformConfig).getSqlWithParams().apply(loadDatas, context);
        // 改造sqlParamMap，sql的map中key的属性名冒号前置
        sqlParamMap = constructSqlParamMap(sqlParamMap);
        // A lambda may only capture effectively final locals, and sqlParamMap is reassigned above,
        // so a final copy is captured instead.
        Map<String, List<Map<String, Object>>> finalSqlParam = sqlParamMap;
        // Keys come from a HashMap, so rows from different SQL strings appear in no fixed order; a
        // SQL string with an empty parameter list runs no query.
        sqlParamMap.keySet().stream().filter(Objects::nonNull)
                .forEach(sql -> {
                    List<Map<String, Object>> paramList = finalSqlParam.get(sql);
                    paramList.stream().forEach(param -> {
                        List<Map<String, Object>> ret = jdbcDataSource.queryForList(sql, param);
                        results.addAll(ret);
                    });
                });
        return new LoadData(results);
    }

    /**
     * Builds new maps rather than editing the input, for example {"file":"Test"} becomes
     * {":file":"Test"} while the SQL text keys stay unchanged.
     */
    private static Map<String, List<Map<String, Object>>> constructSqlParamMap(
            Map<String, List<Map<String, Object>>> originalSqlMap) {
        Map<String, List<Map<String, Object>>> sqlParamMap = new HashMap<>(originalSqlMap.size());
        originalSqlMap.forEach((sql, paramObjList) -> {
            List<Map<String, Object>> newParamObjList = new ArrayList<>();
            paramObjList.forEach(paramObj -> {
                Map<String, Object> newParamObj = new HashMap<>();
                paramObj.forEach((key, value) -> {
                    newParamObj.put(":" + key, value);
                });
                newParamObjList.add(newParamObj);
            });
            sqlParamMap.put(sql, newParamObjList);
        });
        return sqlParamMap;
    }

    /**
     * Builds two SQL keys with one parameter map each and prints the rewritten map as JSON through
     * fastjson, without touching any data source.
     */
    public static void main(String[] args) {
        Map<String, List<Map<String, Object>>> sqlParamMap = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();

        Map<String, Object> innerMap = new HashMap<>();
        innerMap.put("file", "Test");
        innerMap.put("file2", "demo");
        list.add(innerMap);

        List<Map<String, Object>> list1 = new ArrayList<>();
        Map<String, Object> innerMap1 = new HashMap<>();
        innerMap1.put("file", "Test");
        innerMap1.put("file2", "demo");
        list1.add(innerMap1);
        sqlParamMap.put("select * from table1 where file = :file", list);
        sqlParamMap.put("select * from table2 where file = :file", list1);
        sqlParamMap = constructSqlParamMap(sqlParamMap);
        System.out.println(JSON.toJSONString(sqlParamMap));
    }

    public JdbcDataSource getJdbcDataSource() {
        return jdbcDataSource;
    }
}
