/*
 * Declares a query service that runs SQL text with named parameters and returns the rows as a
 * DataTable, as a DataSet of several tables, or as a single value. Each execute method has two
 * forms: one takes a Spring SqlParameterSource, and the other takes a list of QueryParameter,
 * which convertSqlParameters turns into the former.
 */
package com.garneno.wotu.data.query.service;

import com.garneno.wotu.data.query.service.namedparam.IgnoreCaseMapSqlParameterSource;
import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.data.query.service.vo.DataTable;
import com.garneno.wotu.data.query.service.vo.QueryParameter;

import java.util.List;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public interface SqlQueryService {

    IgnoreCaseMapSqlParameterSource convertSqlParameters(List<QueryParameter> queryParameters);


    DataSet executeDataSet(String tableName, String[] sqls, SqlParameterSource sqlParameters);

    DataSet executeDataSet(String[] sqls, SqlParameterSource sqlParameters);

    DataSet executeDataSet(String tableName, String[] sqls, List<QueryParameter> queryParameters);

    DataSet executeDataSet(String[] sqls, List<QueryParameter> queryParameters);

    DataTable executeDataTable(String sql, SqlParameterSource sqlParameters);

    DataTable executeDataTable(String sql, List<QueryParameter> queryParameters);

    Object executeScalar(String rawSql, SqlParameterSource sqlParameters);

    Object executeScalar(String rawSql, List<QueryParameter> queryParameters);
}
