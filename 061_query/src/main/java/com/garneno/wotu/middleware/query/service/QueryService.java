/*
 * Runs SQL that is either stored under a name or passed in as script text. It returns either every
 * statement's result as a DataSet, or one page plus a total count as a QueryResult. The convert
 * methods reshape results: a DataSet into a DotNetAdapterQueryResult, or raw row maps into a
 * one-table QueryResult.
 */
package com.garneno.wotu.middleware.query.service;

import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.data.query.service.vo.QueryParameter;
import com.garneno.wotu.middleware.query.vo.DotNetAdapterQueryResult;
import com.garneno.wotu.middleware.query.vo.QueryResult;

import java.util.List;
import java.util.Map;

public interface QueryService {
    DataSet querySqlName(String sqlName, List<QueryParameter> queryParameters);

    QueryResult querySqlName(String sqlName, List<QueryParameter> queryParameters, int pageNum, int pageSize);

    DataSet querySqlScript(String sqlScript, List<QueryParameter> queryParameters);

    QueryResult querySqlScript(String sqlScript, List<QueryParameter> queryParameters, int pageNum, int pageSize);

    DotNetAdapterQueryResult convert(DataSet dataSet, long recordCount);

    DotNetAdapterQueryResult convert(DataSet dataSet, String tablename, long recordCount);

    QueryResult convert(String tablename, List<Map<String, Object>> data);
}
