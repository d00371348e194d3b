/*
 * Runs SQL through a Spring named-parameter JDBC template and copies the results into plain
 * DataTable, DataSet or scalar values. Parameter lists are first turned into a case-insensitive
 * parameter source by convertSqlParameters, which parses Date and DateTime values from text.
 * executeDataSet runs each statement through executeDataTable. That method unwraps the row set's
 * ResultSet and hands it to buildDataTable, which builds the column list with buildMetaData and
 * reads each cell with getValue. The injected template is the only state.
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
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;

@Service
public class SqlQueryServiceImpl implements SqlQueryService {
    /**
     * Bound to the bean named queryJdbcTemplate, and every query in this class goes through it.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public SqlQueryServiceImpl(@Qualifier("queryJdbcTemplate") NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Copies the name, label, JDBC type code, type name and class name of columns 1 through
     * getColumnCount, keeping their order. The column labelled exactly PAGETABLEALISERN
     * (case-sensitive) is dropped. Because buildDataTable reads cells only for listed columns,
     * that column never reaches the row maps either.
     */
    @SneakyThrows
    private List<MetaData> buildMetaData(ResultSetMetaData sqlRowSetMetaData) {
        if (sqlRowSetMetaData == null) throw new IllegalArgumentException("Parameter sqlRowSetMetaData must not be null");
        // paging helper column that is left out of the result
        String pageRowNumField="PAGETABLEALISERN";

        List<MetaData> metaData = new ArrayList<>();
        int columnCount = sqlRowSetMetaData.getColumnCount();
        if (columnCount == 0) return metaData;

        for (int i = 1; i <= columnCount; i++) {
            MetaData meta = new MetaData();
            meta.setColumnName(sqlRowSetMetaData.getColumnName(i));
            meta.setColumnLabel(sqlRowSetMetaData.getColumnLabel(i));
            meta.setColumnType(sqlRowSetMetaData.getColumnType(i));
            meta.setColumnTypeName(sqlRowSetMetaData.getColumnTypeName(i));
            meta.setColumnClassName(sqlRowSetMetaData.getColumnClassName(i));
            if(!pageRowNumField.equals(meta.getColumnLabel())) {
                metaData.add(meta);
            }
        }

        return metaData;
    }

    /**
     * Reads the whole BLOB as one byte array from position 1, since JDBC LOB positions are
     * 1-based; an SQL NULL gives null.
     */
    @SneakyThrows
    private byte[] getBlob(String columnLabel, ResultSet resultSet) {
        Blob blob = resultSet.getBlob(columnLabel);
        if(blob == null) return null;
        return blob.getBytes(1, (int) blob.length());
    }

    /**
     * Reads the whole CLOB as one String from position 1; an SQL NULL gives null.
     */
    @SneakyThrows
    private String getClob(String columnLabel, ResultSet resultSet) {
        Clob clob = resultSet.getClob(columnLabel);
        if(clob == null) return null;
        return clob.getSubString(1, (int) clob.length());
    }

    /**
     * Picks the reader by JDBC type code, so BLOB yields byte[], CLOB yields String, and any other
     * type yields the driver's getObject result. Lookup is by label, so when two columns share a
     * label, JDBC returns the first of them.
     */
    @SneakyThrows
    private Object getValue(MetaData metaData, ResultSet resultSet) {
        String columnLabel = metaData.getColumnLabel();
        if(metaData.getColumnType() == Types.BLOB){
            return getBlob(columnLabel, resultSet);
        }
        else if(metaData.getColumnType() == Types.CLOB) {
            return getClob(columnLabel, resultSet);
        }
        else{
            return resultSet.getObject(columnLabel);
        }
    }

    /**
     * Walks the ResultSet forward once and builds one HashMap per row, keyed by column label. Row
     * maps keep no column order, so column order comes from metaData. Columns with the same label
     * collapse into one key, and an empty result gives metaData but no rows.
     */
    @SneakyThrows
    private DataTable buildDataTable(ResultSet resultSet) {
        if(resultSet == null) throw new IllegalArgumentException("Parameter resultSet must not be null");
        List<MetaData> metaData = buildMetaData(resultSet.getMetaData());
        List<Map<String, Object>> data = new ArrayList<>();

        while (resultSet.next()) {
            Map<String, Object> row = new HashMap<>();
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
     * Returns a new source, empty for a null or empty list. Types match DataType by exact,
     * case-sensitive comparison, so a type such as "date" falls to the default branch and its
     * value is bound unchanged.
     */
    @Override
    public IgnoreCaseMapSqlParameterSource convertSqlParameters(List<QueryParameter> queryParameters){
        IgnoreCaseMapSqlParameterSource sqlParameter = new IgnoreCaseMapSqlParameterSource();
        if(queryParameters == null || queryParameters.size() == 0) return sqlParameter;

        for(QueryParameter queryParameter : queryParameters){
            String paramName = queryParameter.getParamName();
            String paramType = queryParameter.getParamType();
            Object paramValue =  queryParameter.getParamValue();
            if(StringUtils.isBlank( paramType))
            {
                sqlParameter.addValue(paramName, paramValue);
                continue;
            }

            switch (paramType)
            {
                case DataType.DateTime:
                // Date and DateTime are both parsed from the value's text. Date is bound as
                // java.sql.Date and DateTime as java.sql.Timestamp.
                case DataType.Date:
                    // When the value's text is null or whitespace, SQL NULL is bound and no parse
                    // is tried; otherwise the parsed date's epoch milliseconds build the JDBC
                    // value.
                    if (!Strings.isNullOrWhiteSpace(Conv.asString(paramValue))) {
                        long time = DateUtil.formatStringToDate(paramValue.toString()).getTime();
                        sqlParameter.addValue(paramName, DataType.DateTime.equals(paramType) ? new java.sql.Timestamp(time) : new java.sql.Date(time));
                    } else {
                        sqlParameter.addValue(paramName, null);
                    }
                    break;
                default:
                    sqlParameter.addValue(paramName, paramValue);
                    break;
            }
        }

        return sqlParameter;
    }

    /**
     * Runs each statement separately with the same parameters and stores the tables in order. Keys
     * start from tableName, or from "Table" if it is blank, so three statements give Table, Table1
     * and Table2. A null or empty array throws IllegalArgumentException, and if any statement
     * throws, no DataSet is returned.
     */
    @Override
    public DataSet executeDataSet(String tableName, String[] sqls, SqlParameterSource sqlParameters) {
        if(sqls == null || sqls.length == 0) throw new IllegalArgumentException("Parameter sqls must not be null");
        if(StringUtils.isBlank(tableName)) tableName= "Table";

        DataSet dataSet = new DataSet();
        for (int i = 0; i < sqls.length; i++) {
            String key= i == 0 ? tableName : tableName + i;
            String sql = sqls[i];
            DataTable dataTable = executeDataTable(sql, sqlParameters);
            dataSet.getTables().put(key, dataTable);
        }
        return dataSet;
    }

    @Override
    public DataSet executeDataSet(String[] sqls, SqlParameterSource sqlParameters) {
        return executeDataSet(null, sqls,  sqlParameters );
    }

    @Override
    public DataSet executeDataSet(String tableName, String[] sqls, List<QueryParameter> queryParameters) {
        // Converts the list once, before any statement runs, so each statement gets the same
        // parsed values.
        IgnoreCaseMapSqlParameterSource sqlParameters = convertSqlParameters(queryParameters);
        return executeDataSet( tableName,  sqls,  sqlParameters );
    }

    @Override
    public DataSet executeDataSet(String[] sqls, List<QueryParameter> queryParameters)
    {
        return executeDataSet(null, sqls, queryParameters);
    }

    /**
     * The cast takes out the row set's backing ResultSet so buildDataTable can use getBlob and
     * getClob. If the template returns any other SqlRowSet type, a ClassCastException is thrown.
     */
    @Override
    public DataTable executeDataTable(String sql, SqlParameterSource sqlParameters) {
        SqlRowSet sqlRowSet = jdbcTemplate.queryForRowSet(sql,sqlParameters);
        ResultSet resultSet = ((ResultSetWrappingSqlRowSet)sqlRowSet).getResultSet();
        return buildDataTable(resultSet);
    }

    @Override
    public DataTable executeDataTable(String sql, List<QueryParameter> queryParameters) {
        IgnoreCaseMapSqlParameterSource sqlParameters = convertSqlParameters(queryParameters);
        return executeDataTable(sql, sqlParameters);
    }

    /**
     * Maps every returned row to its first column but returns only the first row's value. No rows
     * gives null, so a NULL in the first row looks the same as an empty result; blank SQL throws
     * IllegalArgumentException.
     */
    @Override
    public Object executeScalar(String rawSql, SqlParameterSource sqlParameters) {
        if (StringUtils.isBlank(rawSql))  throw new IllegalArgumentException("Parameter rawSql must not be null");

        List<Object> queryResult = jdbcTemplate.query(rawSql, sqlParameters,
                (rs, rowNum) -> rs.getObject(1));

        if (queryResult.size() == 0) return null;

        return queryResult.get(0);
    }

    @Override
    public Object executeScalar(String rawSql, List<QueryParameter> queryParameters) {
        IgnoreCaseMapSqlParameterSource sqlParameters = convertSqlParameters(queryParameters);
        return executeScalar(rawSql,sqlParameters);
    }
}
