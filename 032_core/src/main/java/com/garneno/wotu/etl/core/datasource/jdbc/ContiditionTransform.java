/*
 * Runs the SQL statements produced by the DSL's sqlWithParams callback against a JDBC datasource
 * and merges every result row into one new LoadData. The datasource is looked up by name once, in
 * the constructor. Each transform call then asks the callback for a map from SQL text to parameter
 * lists and runs each SQL with each of its parameter maps. Any failure is printed and rethrown as
 * a RuntimeException that carries only the message. constructSqlParamMap adds a colon prefix to
 * parameter keys; only main calls it, to print the result as JSON.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.transform.AbstractTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContiditionTransform extends AbstractTransform<ConditionTransformDsl> {
    private final JdbcDataSource jdbcDataSource;

    public ContiditionTransform(ConditionTransformDsl dsl, JobContext<?> context) {
        super(dsl,context);
        // The datasource is resolved from the DSL's dataSource name through the shared
        // DatasourceManager, so the DSL must already have that name set.
        jdbcDataSource= DatasourceManager.INSTANCE.getDatasource(dsl.getDataSource());
    }

    /**
     * The datatype argument is not used. The original exception is not attached as the cause, so
     * only its message and the printed stack trace survive.
     */
    @Override
    public LoadData transform(LoadData loadDatas,String datatype) {
        try {
            return doTransform(loadDatas);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("ConditionTransform has Exception "+ e.getMessage());
        }
    }

    /**
     * If the callback returns {sqlA: [p1, p2], sqlB: []}, the result holds the rows of sqlA with
     * p1, then sqlA with p2, then sqlB run with no parameters. The order between different SQL
     * keys follows the iteration order of the returned map. A null map from the callback fails
     * here and is wrapped by transform.
     */
    private LoadData doTransform(LoadData loadDatas) {

        List<Map<String, Object>> results = new ArrayList<>();
        Map<String, List<Map<String, Object>>> sqlParamMap = ((ConditionTransformDsl)transformConfig).getSqlWithParams().apply(loadDatas, context);
        Map<String, List<Map<String, Object>>> finalSqlParam = sqlParamMap;
        sqlParamMap.keySet().forEach(sql->{
            List<Map<String, Object>> paramList = finalSqlParam.get(sql);
            if (CollectionUtils.isEmpty(paramList)){
                List<Map<String, Object>> ret = jdbcDataSource.queryForList(sql);
                results.addAll(ret);
            }else{
                paramList.forEach(param->{
                    List<Map<String, Object>> ret = jdbcDataSource.queryForList(sql, param);
                    results.addAll(ret);
                });
            }
        });

        return new LoadData(results);
    }


    /**
     * Copies every parameter map with ":" added in front of each key and leaves the SQL keys
     * unchanged. For example, {file: "Test"} becomes {":file": "Test"}. A null parameter list for
     * any SQL throws.
     */
    private static Map<String, List<Map<String, Object>>> constructSqlParamMap(Map<String, List<Map<String, Object>>> originalSqlMap) {
        Map<String, List<Map<String, Object>>> sqlParamMap = new HashMap<>(originalSqlMap.size());
        originalSqlMap.forEach((sql,paramObjList)->{
            List<Map<String, Object>> newParamObjList = new ArrayList<>();
            paramObjList.forEach(paramObj->{
                Map<String, Object> newParamObj = new HashMap<>();
                paramObj.forEach((key, value) -> newParamObj.put(":" + key, value));
                newParamObjList.add(newParamObj);
            });
            // 将原始的sql 中key 前加冒号
            sqlParamMap.put(sql, newParamObjList);
        });
        return sqlParamMap;
    }




    /**
     * Builds two SQL entries with one parameter map each, runs constructSqlParamMap on them and
     * prints the result as JSON.
     */
    public static void main(String[] args) {
        Map<String, List<Map<String, Object>>> sqlParamMap = new HashMap<>();
        List<Map<String, Object>> list=new ArrayList<>();
        Map<String, Object> innerMap=new HashMap<>();
        innerMap.put("file", "Test");
        innerMap.put("file2", "demo");
        list.add(innerMap);
        List<Map<String, Object>> list1=new ArrayList<>();
        Map<String, Object> innerMap1=new HashMap<>();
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
