/*
 * Executes SQL through SqlQueryService. Named queries get their statements from SqlScripeService,
 * and ad-hoc scripts are split with SqlStringUtil; in both cases all statements go to
 * executeDataSet together. The paged variants accept exactly one statement and hand it to
 * pageQuery. pageQuery first runs a COUNT wrapper over the statement, then a ROWNUM-windowed copy
 * with the same parameters. The convert methods only rearrange existing results and run no SQL.
 */
package com.garneno.wotu.middleware.query.service.impl;

import com.garneno.wotu.Conv;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.data.query.service.SqlQueryService;
import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.data.query.service.vo.DataTable;
import com.garneno.wotu.data.query.service.vo.MetaData;
import com.garneno.wotu.data.query.service.vo.QueryParameter;
import com.garneno.wotu.middleware.query.service.QueryService;
import com.garneno.wotu.middleware.query.service.SqlScripeService;
import com.garneno.wotu.middleware.query.vo.DotNetAdapterQueryResult;
import com.garneno.wotu.middleware.query.vo.QueryResult;
import com.garneno.wotu.util.extension.SqlStringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

@Service
public class QueryServiceImpl implements QueryService {
    private final SqlScripeService sqlScripeService;

    private final SqlQueryService sqlQueryService;

    public QueryServiceImpl(SqlScripeService sqlScripeService, SqlQueryService sqlQueryService) {
        this.sqlScripeService = sqlScripeService;
        this.sqlQueryService = sqlQueryService;
    }

    /**
     * A null or blank tableName falls back to "Table", the name the returned DataSet is stored
     * under.
     */
    private QueryResult pageQuery(String tableName, String rawSql, List<QueryParameter> queryParameters, int pageNum, int pageSize) {
        if (StringUtils.isBlank(rawSql)) throw new IllegalArgumentException("Parameter rawSql must not be null");
        if (StringUtils.isBlank(tableName)) tableName = "Table";

        String regex = "\\s+order\\s+by\\s+";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        // 最后一个排序语句存在的位置
        int orderByIndex = -1;
        Matcher matcher = pattern.matcher(rawSql);
        while (matcher.find()) {
            orderByIndex = matcher.start();
        }

        String countSql;
        // Only the last ORDER BY is cut from the count query. For "SELECT a FROM t ORDER BY a" the
        // count becomes "SELECT COUNT(1) AS CNT FROM (SELECT a FROM t) TMP".
        if (orderByIndex > -1) {
            // 将排序语句从开始部分切除掉
            String newSql = rawSql.substring(0, orderByIndex);
            // 取出排序字符串
            String orderByStr = rawSql.substring(orderByIndex);
            // 排序语句之后若有反括号，需要把反括号及其后的部分拼接回去
            int indexCloseParen = orderByStr.indexOf(")");
            // Keeps the text from the first ")" after that ORDER BY onward. For "SELECT * FROM
            // (SELECT a FROM t ORDER BY a) x" the count wraps "SELECT * FROM (SELECT a FROM t )
            // x", so the subquery's parenthesis stays balanced.
            if (indexCloseParen > -1) {
                String parenStr = orderByStr.substring(indexCloseParen);
                newSql = MessageFormat.format("{0} {1}", newSql, parenStr);
            }
            countSql = MessageFormat.format("SELECT COUNT(1) AS CNT FROM ({0}) TMP", newSql);
        } else {
            countSql = MessageFormat.format("SELECT COUNT(1) AS CNT FROM ({0}) TMP", rawSql);
        }

        // recordCount is the total over the whole query, not just the requested page.
        long recordCount = Conv.asLong(sqlQueryService.executeScalar(countSql, queryParameters));

        // 计算分页的起止行号
        int start = (pageNum - 1) * pageSize + 1;
        // pageNum is 1-based: pageNum 3 with pageSize 20 gives start 41 and end 60. A pageNum of 0
        // or less gives end ≤ 0 and therefore an empty page.
        int end = pageNum * pageSize;
        // ROWNUM is numbered in the inner query before filtering on PAGETABLEALISERN, because
        // Oracle never satisfies ROWNUM >= 41 directly. Unlike the count, the page query keeps
        // rawSql's ORDER BY. The bounds go through String.valueOf so MessageFormat does not insert
        // grouping separators such as 1,000.
        String pageSql = MessageFormat.format("SELECT * FROM (SELECT ROWNUM AS PAGETABLEALISERN,PAGETABLEALISE.* FROM ({0}) PAGETABLEALISE WHERE ROWNUM <= {2}) WHERE PAGETABLEALISERN >= {1}",
                rawSql, String.valueOf(start), String.valueOf(end));

        DataSet resultSet = sqlQueryService.executeDataSet(tableName, new String[]{pageSql}, queryParameters);

        return new QueryResult(resultSet, recordCount);
    }

    @Override
    public DataSet querySqlName(String sqlName, List<QueryParameter> queryParameters) {
        if (StringUtils.isBlank(sqlName)) throw new IllegalArgumentException("Parameter sqlName must not be null");
        String[] sqls = sqlScripeService.getSqlStrings(sqlName);

        // Every statement of the stored script runs, and the DataSet is named after sqlName.
        return sqlQueryService.executeDataSet(sqlName, sqls, queryParameters);
    }

    @Override
    public QueryResult querySqlName(String sqlName, List<QueryParameter> queryParameters, int pageNum, int pageSize) {
        if (StringUtils.isBlank(sqlName)) throw new IllegalArgumentException("Parameter sqlName must not be null");
        String[] sqls = sqlScripeService.getSqlStrings(sqlName);
        // Paging wraps a single statement in subqueries, so a script that splits into several
        // statements is rejected.
        if (sqls.length != 1)
            throw new RuntimeException(MessageFormat.format("SqlName：{0} 有多段Sql语句，不能提供分页", sqlName));
        String sql = sqls[0];

        return pageQuery("Table", sql, queryParameters, pageNum, pageSize);
    }

    @Override
    public DataSet querySqlScript(String sqlScript, List<QueryParameter> queryParameters) {
        if (StringUtils.isBlank(sqlScript)) throw new IllegalArgumentException("Parameter sqlScript must not be null");
        String[] sqls = SqlStringUtil.split(sqlScript);

        // All statements run together under the DataSet name "Table".
        return sqlQueryService.executeDataSet("Table", sqls, queryParameters);
    }

    @Override
    public QueryResult querySqlScript(String sqlScript, List<QueryParameter> queryParameters, int pageNum, int pageSize) {
        if (StringUtils.isBlank(sqlScript)) throw new IllegalArgumentException("Parameter sqlScript must not be null");
        String[] sqls = SqlStringUtil.split(sqlScript);
        if (sqls.length != 1) throw new RuntimeException("执行语句中有多段Sql语句，不能提供分页");
        String sql = sqls[0];

        return pageQuery("Table", sql, queryParameters, pageNum, pageSize);
    }

    @Override
    public DotNetAdapterQueryResult convert(DataSet dataSet, long recordCount) {
        DotNetAdapterQueryResult result = new DotNetAdapterQueryResult(recordCount);
        // Copies each table's rows under its DataSet key. recordCount is passed through as given.
        for (Map.Entry<String, DataTable> table : dataSet.getTables().entrySet()) {
            String key = table.getKey();
            List<Map<String, Object>> value = table.getValue().getData();
            result.getResultSet().put(key, value);
        }
        return result;
    }

    @Override
    public DotNetAdapterQueryResult convert(DataSet dataSet, String tablename, long recordCount) {
        DotNetAdapterQueryResult result = new DotNetAdapterQueryResult(recordCount);
        for (Map.Entry<String, DataTable> table : dataSet.getTables().entrySet()) {
            // With exactly one table, its key becomes tablename. With several, the original keys
            // stay, so rows from different tables don't collide.
            String key = dataSet.getTables().size() == 1 ? tablename : table.getKey();
            List<Map<String, Object>> value = table.getValue().getData();
            result.getResultSet().put(key, value);
        }
        return result;
    }

    @Override
    public QueryResult convert(String tablename, List<Map<String, Object>> data) {
        // Column metadata is inferred from the first row of data.
        return this.convert(tablename, this.convertMetaData(data), data);
    }


    public QueryResult convert(String tablename, List<MetaData> metaData, List<Map<String, Object>> data) {
        DataTable dataTable = new DataTable();
        dataTable.setMetaData(metaData);
        dataTable.setData(data);

        LinkedHashMap<String, DataTable> dsmaps = new LinkedHashMap<>();
        dsmaps.put(tablename, dataTable);

        DataSet ds = new DataSet();
        ds.setTables(dsmaps);

        QueryResult result = new QueryResult();
        result.setResultSet(ds);

        // The count here is the number of rows in data, unlike pageQuery, whose count covers all
        // pages.
        result.setRecordCount(dataTable.getData().stream().count());
        return result;
    }

    /**
     * Builds metadata from the first row alone, so a column that appears only in later rows gets
     * none. Null or empty data yields an empty list. Each column gets its key as label and name,
     * type 1, and the runtime class of its value; a null value uses the class of Conv.NS(null).
     */
    public List<MetaData> convertMetaData(List<Map<String, Object>> data) {
        List<MetaData> metaDataList = new ArrayList<>();
        if (data != null && data.size() > 0) {
            Map<String, Object> fstRow = data.get(0);
            fstRow.forEach((key, value) -> {
                MetaData metaData = new MetaData();
                metaData.setColumnLabel(key);
                metaData.setColumnName(key);
                metaData.setColumnType(1);
                if (value == null) {
                    metaData.setColumnClassName(Conv.NS(value).getClass().getName());
                } else {
                    metaData.setColumnClassName(value.getClass().getName());
                }
                metaDataList.add(metaData);
            });
        }
        return metaDataList;
    }
}
