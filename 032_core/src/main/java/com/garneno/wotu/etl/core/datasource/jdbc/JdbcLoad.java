/*
 * Writes transformed rows into a JDBC table in pages of 4000 rows, building SQL for each page from
 * the load configuration and an operation type. loadDateMapHandler walks a map of row groups keyed
 * by operation type and hands each non-empty group to mainHandler; handler does the same for a
 * single group. Both first re-resolve the datasource by name through DatasourceManager.
 * mainHandler slices a group into full pages plus a remainder, calls batchLoad for each page and
 * adds load, success, failure and changed-row counts to the job's state info. batchLoad picks a
 * SqlUtils builder by operation type, and batchExecSql runs the result through a
 * NamedParameterJdbcTemplate inside the datasource's execute callback.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.garneno.wotu.JsonArrayWrapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.load.AbstractLoad;
import com.garneno.wotu.etl.core.utils.SqlUtils;
import com.garneno.wotu.tuples.TupleTwo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * JDBC 数据加载
 *
 */
public class JdbcLoad extends AbstractLoad<JdbcLoadDsl> {

    public static final String Hermes_Table_Filed_Name = "hermes_table";
    /**
     * Page size for mainHandler: 10000 rows become two full pages of 4000 and a remainder page of
     * 2000.
     */
    private static final int Per_Load_Count = 4000;


    /**
     * Set in the constructor and set again at the start of each loadDateMapHandler and handler
     * call, so every call uses what DatasourceManager returns for the configured name at that
     * moment; batchExecSql reads it.
     */
    private JdbcDataSource jdbcDataSource;

    private final String SEPARATOR = ";";

    public JdbcLoad(JdbcLoadDsl loadConfig, JobContext<?> context) {
        super(loadConfig, context);
        this.jdbcDataSource = DatasourceManager.INSTANCE.getDatasource(loadConfig.getDatasource());
    }

    @Override
    public void loadDateMapHandler(Map<String, LoadData> loadDataMap, String offSet) {
        // A null map is only logged and nothing is written.
        if (loadDataMap == null) {
            jobLogger.info("执行load操作当前 loadMap is null");
            return;

        }
        jdbcDataSource = DatasourceManager.INSTANCE.getDatasource(getLoadConfig().getDatasource());
        // With a self-defined SQL and a loadType equal to selfStrategy (case ignored), every
        // non-empty group is written as softDelete whatever its key. Otherwise the key itself
        // becomes the operation type, so it must match a SaveType name that batchLoad accepts.
        if (loadConfig.getSelfDefinedSql() != null && LoadType.selfStrategy.name()
                .equalsIgnoreCase(loadConfig.getLoadType())) {
            for (String operateType : loadDataMap.keySet()) {
                // loadDataMap 里已经找到指定的操作数据
                if (loadDataMap.get(operateType) != null && loadDataMap.get(operateType).getSize() > 0) {
                    // 自定义 sql 一律按软删除方式执行
                    jobLogger.info("[JdbcLoad] 进行操作自定义sql " + SaveType.softDelete.name());
                    mainHandler(loadDataMap.get(operateType), SaveType.softDelete.name(), offSet);
                }
            }

        } else {
            for (String operateType : loadDataMap.keySet()) {
                // loadDataMap 里已经找到指定的操作数据
                if (loadDataMap.get(operateType) != null && loadDataMap.get(operateType).getSize() > 0) {
                    jobLogger.info("[JdbcLoad] 进行操作 " + operateType);
                    mainHandler(loadDataMap.get(operateType), operateType, offSet);
                }
            }
        }
    }

    @Override
    public void handler(LoadData data, String operateType) {
        if (data == null) {
            return;
        }
        // Unlike loadDateMapHandler, the offset passed on is empty; it only reaches makeUpdateSql
        // and the failure message of batchExecSql.
        jdbcDataSource = DatasourceManager.INSTANCE.getDatasource(getLoadConfig().getDatasource());
        mainHandler(data, operateType, "");
    }


    private void mainHandler(LoadData sameOpratedatas, String operateType, String offset) {

        int pageSize = Per_Load_Count;
        int loadDataSize = sameOpratedatas.getSize();
        // For 9000 rows: pageCount 2, leftCount 1000, sumCount 3.
        int pageCount = loadDataSize / pageSize;
        int leftCount = loadDataSize % pageSize;
        int sumCount = pageCount + (leftCount > 0 ? 1 : 0);

        jobLogger.info(
                "[JdbcLoad] LoadDataSize=[{}] PageSize=[{}] SumCount=[{}] -> 开始更新数据",
                loadDataSize,
                pageSize,
                sumCount);

        List<Integer> allChangeList = Lists.newArrayList();

        // Interruption is checked before each full page; pages already written are not undone by
        // this code.
        for (int i = 0; i < pageCount; i++) {
            if (isInterrupted()) {
                jobLogger.info("[JdbcLoad] 中断成功!");
                return;
            }
            // Page i covers indices i*4000 inclusive to (i+1)*4000 exclusive, so page 1 spans 4000
            // to 7999.
            JsonArrayWrapper pageData = new JsonArrayWrapper(
                    sameOpratedatas.getData().getInnerList().subList(i * pageSize, (i + 1) * pageSize));

            // The batch index logged here is zero-based, while the remainder page below is logged
            // as sumCount/sumCount.
            jobLogger.info("[JdbcLoad] 当前数据更新批次 [{}/{}] pageDataSize=[{}]",
                    i,
                    sumCount,
                    pageData.size());

            List<Integer> changeList = batchLoad(pageData, operateType, offset);

            // Rows are counted as loaded before the result is checked, so a failed page still adds
            // its size.
            getContext().getJobStateInfo().addLoadDataCount(pageData.size());

            // An empty result means the SQL was empty, or that on an update page no row produced
            // SQL. It counts as one failure and skips the remaining full pages, but the remainder
            // page below still runs.
            if (changeList.isEmpty()) {
                getContext().getJobStateInfo().addFailCount();
                break;
            } else {
                getContext().getJobStateInfo().addSuccessCount();
            }

            // Adds up per-statement counts; on update pages each entry is already one row's total.
            int changeSum = changeList.stream().reduce(Integer::sum).orElse(0);

            getContext().getJobStateInfo().addUpdatedDataCount(changeSum);

            jobLogger.info("[JdbcLoad] 当前数据更新批次 Sql执行成功: changeSum=[{}]", changeSum);
            allChangeList.addAll(changeList);
        }

        // Checked again so an interruption during the last full page also skips the remainder.
        if (isInterrupted()) {
            jobLogger.info("[JdbcLoad] 中断成功!");
            return;
        }


        // 处理余下的数据
        if (leftCount > 0) {
            JsonArrayWrapper pageData = new JsonArrayWrapper(sameOpratedatas.getData()
                    .getInnerList()
                    .subList(pageCount * pageSize,
                            pageCount * pageSize + leftCount));
            jobLogger.info(
                    "[JdbcLoad] 当前数据更新批次,最后一批 [{}/{}] pageDataSize=[{}]",
                    sumCount,
                    sumCount,
                    pageData.size());
            List<Integer> changeList = batchLoad(pageData, operateType, offset);
            getContext().getJobStateInfo().addLoadDataCount(pageData.size());
            // A failed remainder page adds nothing to the changed-row totals.
            if (changeList.isEmpty()) {
                getContext().getJobStateInfo().addFailCount();
            } else {
                getContext().getJobStateInfo().addSuccessCount();
                int changeSum = changeList.stream().reduce(Integer::sum).orElse(0);
                getContext().getJobStateInfo().addUpdatedDataCount(changeSum);
                jobLogger.info("[JdbcLoad] 当前数据更新批次 Sql执行成功: changeSum=[{}]", changeSum);
                allChangeList.addAll(changeList);
            }


        }

        // The success and failure counts logged below are read from the job state that each page
        // adds to, so they are not limited to this group.
        int sumRowCount = allChangeList.stream().reduce(Integer::sum).orElse(0);
        jobLogger.info(
                "[JdbcLoad] 数据更新完成: [SuccessCount={}/FailCount={}] | 总影响行数: [{}]",
                getContext().getJobStateInfo().getSuccessCount(),
                getContext().getJobStateInfo().getFailCount(),
                sumRowCount);
    }

    private List<Integer> batchLoad(JsonArrayWrapper pageData, String operateType, String offset) {

        String updateSql;
        Map<String, Object>[] values;
        // replaceInto and delete2ReplaceInto share one builder, and every operation name is
        // compared ignoring case.
        if (SaveType.replaceInto.name().equalsIgnoreCase(operateType) ||
                SaveType.delete2ReplaceInto.name().equalsIgnoreCase(operateType)) {
            TupleTwo<String, Map<String, Object>[]> sqlInfo = SqlUtils.makeReplaceIntoLoadSql(pageData, loadConfig
                    .getTableName(), loadConfig.getValues());

            updateSql = sqlInfo.getValue1();
            values = sqlInfo.getValue2();

        } else if (SaveType.update.name().equalsIgnoreCase(operateType)) {

            // 逐行并行更新
            List<Integer> rowList = Collections.synchronizedList(new ArrayList<>());
            // Each row gets its own SQL from makeUpdateSql and its own execution, run in parallel
            // on the common fork-join pool. The synchronized list gathers one total per row in
            // completion order, and a row whose builder returns null adds nothing. An exception
            // thrown for one row propagates out of forEach, even though other rows may already
            // have been written.
            pageData.parallelStream().forEach(singleRowData -> {

                TupleTwo<String, Map<String, Object>[]> sqlInfo = SqlUtils.makeUpdateSql((Map) singleRowData,
                        ((JdbcLoadDsl) loadConfig).getTableName(),
                        ((JdbcLoadDsl) loadConfig).getMapCondition(),
                        ((JdbcLoadDsl) loadConfig).getValues(),
                        offset);
                if (sqlInfo == null) {
                    return;
                }
                String updateSql1 = sqlInfo.getValue1();
                Map<String, Object>[] values1 = sqlInfo.getValue2();

                if (getContext().getIsEnableLogs().isEnable()) {
                    jobLogger.info("[JdbcLoad] UPDATE Sql=[{}]", updateSql1);
                    jobLogger.info("[JdbcLoad] UPDATE Sql Values=[{}]", YvanUtil.toJson(values1));
                }

                List<Integer> rows = batchExecSql(updateSql1, values1, offset);
                // This records the rows the row's batch changed.
                rowList.add(rows.stream().reduce(Integer::sum).orElse(0));
            });
            // Returns early, skipping the page-level logging and execution below.
            return rowList;

        } else if (SaveType.delete.name().equalsIgnoreCase(operateType)) {

            TupleTwo<String, Map<String, Object>[]> sqlInfo = SqlUtils.makeDeleteSql(pageData, loadConfig.getTableName());
            updateSql = sqlInfo.getValue1();
            values = sqlInfo.getValue2();

        } else if (SaveType.insert.name().equalsIgnoreCase(operateType)) {

            TupleTwo<String, Map<String, Object>[]> sqlInfo = SqlUtils.makeInsertSql(pageData,
                    loadConfig.getTableName(),
                    loadConfig.getValues(),
                    loadConfig.getInsertFilterMap());
            updateSql = sqlInfo.getValue1();
            values = sqlInfo.getValue2();


        } else if (SaveType.softDelete.name().equalsIgnoreCase(operateType)) {
            //软删除
            TupleTwo<String, Map<String, Object>[]> sqlInfo = SqlUtils.makeSoftDelete(pageData,
                    loadConfig.getSelfDefinedSql(),
                    loadConfig.getValues(),
                    loadConfig.getMapCondition(),
                    loadConfig.getLoadType());
            updateSql = sqlInfo.getValue1();
            values = sqlInfo.getValue2();

        } else {
            // Any operation type other than the six names handled above throws here, which ends
            // mainHandler for that group.
            throw new RuntimeException(
                    "Load Method key is wrong, current key is " + loadConfig.getKey()
                            + "=========operateType" + operateType
                            + "Load where is " + loadConfig.getMapCondition());
        }

        if (getContext().getIsEnableLogs().isEnable()) {
            jobLogger.info("[JdbcLoad] 批量更新数据 Sql=[{}]", updateSql);
            jobLogger.info("[JdbcLoad] 批量更新数据 Sql Values=[{}]", YvanUtil.toJson(values));
        }

        return batchExecSql(updateSql, values, offset);
    }

    protected List<Integer> batchExecSql(String updateSql, Map<String, Object>[] values, String offset) {

        // Empty or null SQL yields an empty list, which mainHandler counts as a failed page.
        if (StringUtils.isEmpty(updateSql)) {
            return new ArrayList<>();
        }
        jobLogger.debug("执行sql :" + updateSql);
        jobLogger.debug("执行 values :" + JSON.toJSONString(values));

        List<Integer> changeList = new ArrayList<>();
        this.jdbcDataSource.execute(jdbcTemplate -> {

            // A query timeout of 0 is applied to statements, which JDBC treats as no limit.
            jdbcTemplate.setQueryTimeout(0);

            int[] rowChange = new int[0];

            try {
                NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);

                // 多条 sql 以 ; 分隔时逐条批量执行
                if (values != null && values.length > 0 && updateSql.contains(";")) {
                    String[] strArr = updateSql.split(";");
                    for (String execSql : strArr) {
                        int[] temp = namedParameterJdbcTemplate.batchUpdate(execSql, values);
                        rowChange = ArrayUtils.addAll(temp, rowChange);
                    }
                } else if (values != null && values.length > 0 && !updateSql.contains(";")) {
                    rowChange = namedParameterJdbcTemplate.batchUpdate(updateSql, values);
                } else {
                    // Without values, the SQL runs once as a plain update and gives a one-element
                    // list.
                    rowChange = new int[1];
                    rowChange[0] = jdbcTemplate.update(updateSql);
                }

                changeList.addAll(Ints.asList(rowChange));

            } catch (Exception e) {

                jobLogger.error("[JdbcLoad] 执行Sql失败", e);

                // The new exception carries the offset and the original message but not the
                // original exception as its cause; the full stack trace appears only in the log
                // line above.
                throw new RuntimeException("[JdbcLoad] 执行Sql失败 offSet: " + offset + "==>" + e.getMessage());
            }
        });
        return changeList;
    }

}
