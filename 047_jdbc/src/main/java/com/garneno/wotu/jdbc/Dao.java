/*
 * Static entry points for running SQL. Query methods pick a commons-dbutils ResultSetHandler that
 * shapes each result set, then hand sql, params and the handler to DaoQuery. Updates, batches,
 * procedure calls and column lookups go straight to DaoExecute, DaoBatch, DaoCall and
 * DaoSqlColumn, and connClass is passed through untouched. Every method except the entity and map
 * helpers is marked @SneakyThrows, so checked exceptions from the delegates propagate without
 * being declared.
 */
package com.garneno.wotu.jdbc;

import com.garneno.wotu.Tuple;
import com.garneno.wotu.jdbc.dao.DaoBatch;
import com.garneno.wotu.jdbc.dao.DaoCall;
import com.garneno.wotu.jdbc.dao.DaoExecute;
import com.garneno.wotu.jdbc.dao.DaoQuery;
import com.garneno.wotu.jdbc.dao.DaoSqlColumn;
import com.garneno.wotu.jdbc.utils.DaoUtils;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dao {
    private static final Logger log = LoggerFactory.getLogger(Dao.class);

    /**
     * Rows are shaped as in findMapList; maxRows is forwarded to DaoQuery.queryLimit.
     */
    @SneakyThrows
    public static <K> List<Map<String, Object>> findMapListLimit(DbTypeEnum dbType, K connClass, String sql, List params, Integer maxRows) {
        ResultSetHandler rsh = new MapListHandler(new MapRowProcessor());
        return (List) DaoQuery.queryLimit(dbType, connClass, sql, params, rsh, maxRows);
    }

    @SneakyThrows
    public static <K> List<Map<String, Object>> findMapList(DbTypeEnum dbType, K connClass, String sql, List params) {
        ResultSetHandler rsh = new MapListHandler(new MapRowProcessor());
        return (List) DaoQuery.query(dbType, connClass, sql, params, rsh);
    }

    /**
     * Paged variant: page and pageSize go to DaoQuery.queryPage with the same map handler.
     */
    @SneakyThrows
    public static <K> List<Map<String, Object>> findMapList(DbTypeEnum dbType, K connClass, String sql, List params, int page, int pageSize) {
        ResultSetHandler rsh = new MapListHandler(new MapRowProcessor());
        return (List) DaoQuery.queryPage(dbType, connClass, sql, params, rsh, page, pageSize);
    }

    /**
     * Runs the unpaged query and keeps only the first map. An empty or null list gives null, and
     * any later rows are still fetched and then dropped.
     */
    @SneakyThrows
    public static <K> Map<String, Object> findMapListFirst(DbTypeEnum dbType, K connClass, String sql, List params) {
        List<Map<String, Object>> list = findMapList(dbType, connClass, sql, params);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * BeanListHandler builds one classType instance per row, filling the properties whose names
     * match the columns; the raw List cast is unchecked.
     */
    @SneakyThrows
    public static <T, K> List<T> findList(DbTypeEnum dbType, K connClass, String sql, List params, Class<? extends T> classType) {
        ResultSetHandler rsh = new BeanListHandler(classType);
        return  (List) DaoQuery.query(dbType, connClass, sql, params, rsh);
    }

    @SneakyThrows
    public static <T, K> List<T> findList(DbTypeEnum dbType, K connClass, String sql, List params, Class<? extends T> classType, int page, int pageSize) {
        ResultSetHandler rsh = new BeanListHandler(classType);
        return  (List) DaoQuery.queryPage(dbType, connClass, sql, params, rsh, page, pageSize);
    }

    /**
     * First-row variant of findList; an empty result gives null.
     */
    @SneakyThrows
    public static <T, K> T findListFirst(DbTypeEnum dbType, K connClass, String sql, List params, Class<? extends T> classType){
        List<T> list = findList(dbType, connClass, sql, params, classType);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * ScalarHandler returns the first column of the first row, or null when there are no rows.
     */
    @SneakyThrows
    public static <K> Object executeScalar(DbTypeEnum dbType, K connClass, String sql, List params){
        ResultSetHandler rsh = new ScalarHandler();
        return DaoQuery.query(dbType, connClass, sql, params, rsh);
    }

    @SneakyThrows
    public static <K> int execute(DbTypeEnum dbType, K connClass, String sql, List params){
        return DaoExecute.execute(dbType, connClass, sql, params);
    }

    /**
     * Unlike most methods here, this takes the connection string directly instead of a generic
     * connClass.
     */
    @SneakyThrows
    public static int tranBatchExecute(DbTypeEnum dbType, String _connstr, List<String> sqls) {
        return DaoExecute.batchExecute(dbType, _connstr, sqls);
    }

    @SneakyThrows
    public static <K> int[] batch(DbTypeEnum dbType, K connClass, String sql, List<List<Object>> params) {
        return DaoBatch.batch(dbType, connClass, sql, params);
    }

    @SneakyThrows
    public static <K> int call(DbTypeEnum dbType, K connClass, String procedureName, List params) {
        return DaoCall.call(dbType, connClass, procedureName, params);
    }

    @SneakyThrows
    public static <K> List<Object> callQuery(DbTypeEnum dbType, K connClass, String procedureName, List params) {
        return DaoCall.callQuery(dbType, connClass, procedureName, params);
    }

    /**
     * Also keyed by connection string; the raw List from DaoSqlColumn is returned as it is.
     */
    @SneakyThrows
    public static List getSqlColumn(DbTypeEnum dbType, String _connstr, String sql) {
        return DaoSqlColumn.getSqlColumn(dbType, _connstr, sql);
    }

    public static <K> int insertEntity(DbTypeEnum dbType, K connClass, Object entity) {
        Tuple<String, List<Object>> sqlAndParam = DaoUtils.getInsertEntitySqlAndParam(entity);
        return execute(dbType, connClass, sqlAndParam.v1, sqlAndParam.v2);
    }

    public static <K> int updateEntity(DbTypeEnum dbType, K connClass, Object entity) {
        Tuple<String, List<Object>> sqlAndParam = DaoUtils.getUpdateEntitySqlAndParam(entity);
        return execute(dbType, connClass, sqlAndParam.v1, sqlAndParam.v2);
    }

    public static <K> int insertMap(DbTypeEnum dbType, K connClass, String tableName, Map<String, Object> map) {
        Tuple<String, List<Object>> sqlAndParam = DaoUtils.getInsertMapSqlAndParam(tableName, map);
        return execute(dbType, connClass, sqlAndParam.v1, sqlAndParam.v2);
    }
}
