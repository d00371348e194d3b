/*
 * Runs SQL through a named-parameter JDBC template and copies each result into a DataTable that
 * holds column metadata plus one map per row, keyed by column label. Parameters given as a list
 * are first turned into a case-insensitive parameter source. In that step, string values are
 * re-typed by their encoded length, and Date/DateTime text is parsed into SQL date values.
 * executeDataSet runs several statements with the same parameters and files each table under a
 * derived name, while executeScalar returns the first column of the first row.
 */
package com.garneno.wotu.data.query.service.impl;

import com.garneno.wotu.Conv;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.data.query.service.SqlQueryService;
import com.garneno.wotu.data.query.service.namedparam.IgnoreCaseMapSqlParameterSource;
import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.data.query.service.vo.DataTable;
import com.garneno.wotu.data.query.service.vo.DataType;
import com.garneno.wotu.data.query.service.vo.MetaData;
import com.garneno.wotu.data.query.service.vo.QueryParameter;
import com.garneno.wotu.util.extension.DateUtil;
import com.garneno.wotu.util.extension.Strings;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Service;

@Service
public class SqlQueryServiceImpl implements SqlQueryService {

    /**
     * Size limit in GBK-encoded bytes: a string parameter longer than this is bound as a CLOB, so
     * 4001 bytes become "Clob" and exactly 4000 stays "String".
     */
    public static final int MAX_STR_LENGTH = 4000;

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Every query in this class runs through this template, which is the bean qualified as
     * "queryJdbcTemplate".
     */
    public SqlQueryServiceImpl(@Qualifier("queryJdbcTemplate") NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @SneakyThrows
    private List<MetaData> buildMetaData(ResultSetMetaData resultSetMetaData) {

        if (resultSetMetaData == null)
            throw new IllegalArgumentException("Parameter sqlRowSetMetaData must not be null");

        final String pageRowNumField = "PAGETABLEALISERN";

        ArrayList<MetaData> metaData = new ArrayList<>();
        int columnCount = resultSetMetaData.getColumnCount();
        if (columnCount == 0) return metaData;

        for (int i = 1; i <= columnCount; i++) {
            MetaData meta = new MetaData();
            meta.setColumnName(resultSetMetaData.getColumnName(i));
            meta.setColumnLabel(resultSetMetaData.getColumnLabel(i));
            meta.setColumnType(resultSetMetaData.getColumnType(i));
            meta.setColumnTypeName(resultSetMetaData.getColumnTypeName(i));
            meta.setColumnClassName(resultSetMetaData.getColumnClassName(i));

            // The match is case-sensitive and compares the label, not the column name.
            if (pageRowNumField.equals(meta.getColumnLabel())) continue;
            metaData.add(meta);
        }
        return metaData;
    }

    /**
     * Reads the whole BLOB into one array, starting at position 1 as JDBC requires; both a missing
     * BLOB and a zero-length BLOB yield null rather than an empty array.
     */
    @SneakyThrows
    private byte[] getBlob(String columnLabel, ResultSet resultSet) {
        Blob blob = resultSet.getBlob(columnLabel);
        if (blob == null) return null;
        if (blob.length() == 0) return null;
        return blob.getBytes(1, (int) blob.length());
    }

    /**
     * Reads the whole CLOB into a string from position 1; a missing CLOB and an empty CLOB both
     * return null, never an empty string.
     */
    @SneakyThrows
    private String getClob(String columnLabel, ResultSet resultSet) {

        Clob clob = resultSet.getClob(columnLabel);
        if (clob == null) return null;
        if (clob.length() == 0) return null;
        return clob.getSubString(1, (int) clob.length());
    }

    /**
     * Picks the reader from the stored JDBC type code: BLOB gives bytes, CLOB gives a string, and
     * any other type gives whatever the driver's getObject returns. Columns are found by label, so
     * aliased columns resolve.
     */
    @SneakyThrows
    private Object getValue(MetaData metaData, ResultSet resultSet) {
        String columnLabel = metaData.getColumnLabel();

        //Blob/Clob类型的字段需要特殊读取
        if (metaData.getColumnType() == Types.BLOB)
            return getBlob(columnLabel, resultSet);

        if (metaData.getColumnType() == Types.CLOB)
            return getClob(columnLabel, resultSet);

        return resultSet.getObject(columnLabel);
    }

    /**
     * Serves as the result-set extractor for executeDataTable. It builds the metadata once, then
     * for each row puts every kept column's value under its label.
     */
    @SneakyThrows
    private DataTable buildDataTable(ResultSet resultSet) {

        if (resultSet == null)
            throw new IllegalArgumentException("Parameter resultSet must not be null");

        List<MetaData> metaData = buildMetaData(resultSet.getMetaData());

        ArrayList<Map<String, Object>> data = new ArrayList<>();
        while (resultSet.next()) {
            // Two columns sharing a label collapse into one map entry, with the later column
            // overwriting the earlier one, although the metadata list still holds both.
            HashMap<String, Object> row = new HashMap<>();
            for (MetaData meta : metaData) {
                String key = meta.getColumnLabel();
                Object value = getValue(meta, resultSet);
                row.put(key, value);
            }
            data.add(row);
        }

        DataTable dataTable = new DataTable();
        dataTable.setMetaData(metaData);
        dataTable.setData(data);
        return dataTable;
    }

    /**
     * 将参数列表转换为SqlParameterSource对象
     *
     * @param queryParameters 参数列表
     * @return SqlParameterSource对象
     */
    @Override
    @SneakyThrows
    public IgnoreCaseMapSqlParameterSource convertSqlParameters(List<QueryParameter> queryParameters) {

        // The returned source is never null; null or empty input gives an empty source.
        IgnoreCaseMapSqlParameterSource sqlParameter = new IgnoreCaseMapSqlParameterSource();

        if(queryParameters == null || queryParameters.size() == 0)
            return sqlParameter;

        for (QueryParameter queryParameter : queryParameters) {
            String paramName = queryParameter.getParamName();
            String paramType = queryParameter.getParamType();
            Object paramValue = queryParameter.getParamValue();

            // With no type given, the value is bound as it is and the driver infers the SQL type.
            if (StringUtils.isBlank(paramType)) {
                sqlParameter.addValue(paramName, paramValue);
                continue;
            }

            // Only this name check ignores case. For example, a "string" value of 5000 GBK bytes
            // becomes "Clob" and is bound as Types.CLOB, while a shorter one becomes "String" and
            // falls to the default branch.
            if("String".equalsIgnoreCase(paramType) || "System.String".equalsIgnoreCase(paramType)){
                paramType = getParameterTypeByContent(Conv.NS(paramValue));
            }

            // The switch compares exactly, so a type such as "date" in lower case reaches the
            // default branch and is bound unchanged.
            switch (paramType) {
                case DataType.Clob:
                    sqlParameter.addValue(paramName,paramValue,Types.CLOB);
                    break;

                case DataType.DateTime:
                case DataType.Date:
                    // A null or whitespace-only value binds SQL null instead of being parsed.
                    // Otherwise DateTime yields a Timestamp and Date yields a java.sql.Date built
                    // from the same milliseconds.
                    if(!Strings.isNullOrWhiteSpace(Conv.asString(paramValue))){
                        //将字符串转换为SQL的日期型数据，DateTime保留时间部分
                        long time = DateUtil.formatStringToDate(paramValue.toString()).getTime();
                        sqlParameter.addValue(paramName, DataType.DateTime.equals(paramType) ? new java.sql.Timestamp(time) : new java.sql.Date(time));
                    }
                    else
                        sqlParameter.addValue(paramName, null);
                    break;

                default:
                    sqlParameter.addValue(paramName, paramValue);
            }
        }

        return sqlParameter;
    }

    /**
     * 根据参数长度设置类型
     */
    public String getParameterTypeByContent(String content) throws UnsupportedEncodingException {

        String paraType = "String";
        // Chinese characters take two bytes each in GBK, so 2001 of them give 4002 bytes and the
        // parameter becomes a Clob.
        if (content.getBytes("gbk").length > MAX_STR_LENGTH) {
            paraType = "Clob";
        }
        return paraType;
    }

    /**
     * 执行SQL查询，返回表数据集
     *
     * @param tableName     表名称
     * @param sqls          SQL语句数组
     * @param sqlParameters 参数列表
     * @return 数据集
     */
    @Override
    public DataSet executeDataSet(String tableName, String[] sqls, SqlParameterSource sqlParameters) {

        // An empty array is rejected the same way as null.
        if (sqls == null || sqls.length == 0)
            throw new IllegalArgumentException("Parameter sqls must not be null");

        if (StringUtils.isBlank(tableName))
            tableName = "Table";

        DataSet dataSet = new DataSet();
        for (int i = 0; i < sqls.length; i++) {
            // Each statement runs in turn with the same parameters. With tableName "T" and three
            // statements, the keys are "T", "T1" and "T2"; a blank name gives "Table", "Table1"
            // and so on.
            String key = (i == 0) ? tableName : tableName + i;
            DataTable dataTable = executeDataTable(sqls[i], sqlParameters);
            dataSet.getTables().put(key, dataTable);
        }

        return dataSet;
    }

    /**
     * 执行SQL查询，返回表数据集
     *
     * @param sqls          SQL语句数组
     * @param sqlParameters 参数列表
     * @return 数据集
     */
    @Override
    public DataSet executeDataSet(String[] sqls, SqlParameterSource sqlParameters) {
        // The null name makes the tables take the default "Table" naming.
        return executeDataSet(null, sqls, sqlParameters);
    }

    /**
     * 执行SQL查询，返回表数据集
     *
     * @param tableName       表名称
     * @param sqls            SQL语句数组
     * @param queryParameters 参数列表
     * @return 数据集
     */
    @Override
    public DataSet executeDataSet(String tableName, String[] sqls, List<QueryParameter> queryParameters) {
        IgnoreCaseMapSqlParameterSource sqlParameters = convertSqlParameters(queryParameters);
        return executeDataSet(tableName, sqls, sqlParameters);
    }

    /**
     * 执行SQL查询，返回表数据集
     *
     * @param sqls            SQL语句数组
     * @param queryParameters 参数列表
     * @return 数据集
     */
    @Override
    public DataSet executeDataSet(String[] sqls, List<QueryParameter> queryParameters) {
        return executeDataSet(null, sqls, queryParameters);
    }

    /**
     * 执行SQL查询，返回数据表
     *
     * @param sql           SQL语句
     * @param sqlParameters SQL参数集合
     * @return 数据表
     */
    @Override
    public DataTable executeDataTable(String sql, SqlParameterSource sqlParameters) {

        // Read from the open result set, which finds a column by its label (alias) as well.
        return jdbcTemplate.query(sql, sqlParameters, this::buildDataTable);
    }

    /**
     * 执行SQL查询，返回数据表
     *
     * @param sql             SQL语句
     * @param queryParameters SQL参数集合
     * @return 数据表
     */
    @Override
    public DataTable executeDataTable(String sql, List<QueryParameter> queryParameters) {
        IgnoreCaseMapSqlParameterSource sqlParameters = convertSqlParameters(queryParameters);
        return executeDataTable(sql, sqlParameters);
    }

    /**
     * 执行SQL查询，返回单个值
     *
     * @param rawSql        SQL语句
     * @param sqlParameters SQL参数集合
     * @return 单个值
     */
    @Override
    public Object executeScalar(String rawSql, SqlParameterSource sqlParameters) {

        // Blank SQL is rejected before any database call.
        if (StringUtils.isBlank(rawSql))
            throw new IllegalArgumentException("Parameter rawSql must not be null");

        // Every row is read and mapped to its first column, though only the first is returned. No
        // rows gives null, and so does a SQL NULL in the first row.
        List<Object> queryResult = jdbcTemplate.query(rawSql, sqlParameters, (rs, rowNum) -> rs.getObject(1));
        if (queryResult.size() == 0) return null;
        return queryResult.get(0);
    }

    /**
     * 执行SQL查询，返回单个值
     *
     * @param rawSql          SQL语句
     * @param queryParameters SQL参数结合
     * @return 单个值
     */
    @Override
    public Object executeScalar(String rawSql, List<QueryParameter> queryParameters) {
        IgnoreCaseMapSqlParameterSource sqlParameters = convertSqlParameters(queryParameters);
        return executeScalar(rawSql, sqlParameters);
    }


}
