/*
 * Static helpers that run SQL against a caller-supplied DataSource through commons-dbutils
 * QueryRunner. Table-based methods check their arguments, have ClickHouseSqlHelper build a
 * statement with ? placeholders plus an ordered value list, and hand both to executeQuery or
 * executeUpdate. The *BySql methods pass raw SQL with no bind values. Queries return one map per
 * row, built by MapListHandler with MapRowProcessor, and writes return the driver's affected-row
 * count. Any SQLException is logged and rethrown unchecked.
 */
package com.garneno.wotu.jdbc.clickhouse;

import com.garneno.wotu.Tuple;
import com.garneno.wotu.jdbc.MapRowProcessor;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class ClickHouseDao {

    private static final Logger log = LoggerFactory.getLogger(ClickHouseDao.class);

    public static List queryBySql(DataSource dataSource, String sql) {
        return executeQuery(dataSource, sql, null);
    }

    public static List query(DataSource dataSource, String db, String tableName) {
        return query(dataSource, db, tableName, null, null);
    }

    public static List query(DataSource dataSource, String db, String tableName, Map wheres) {
        return query(dataSource, db, tableName, null, wheres);
    }

    public static List query(DataSource dataSource, String db, String tableName, List<String> colums, Map wheres) {
        // Assert.state throws IllegalStateException ("table name must not be blank") before any
        // SQL is built, so a blank name never reaches the database.
        Assert.state(StringUtils.isNotBlank(tableName), "表名不能为空");
        Tuple<String, List> sqlAndValues = ClickHouseSqlHelper.getQuerySqlAndValues(db, tableName, colums, wheres);
        return executeQuery(dataSource, sqlAndValues.v1, sqlAndValues.v2);
    }

    public static int truncate(DataSource dataSource, String db, String tableName) {
        Assert.state(StringUtils.isNotBlank(tableName), "表名不能为空");
        // db and tableName are formatted straight into the text, e.g. db "d", table "t" gives
        // "truncate table d.t".
        String sql = String.format("truncate table %s.%s", db, tableName);
        return executeUpdate(dataSource, sql, null);
    }

    public static int insertBySql(DataSource dataSource, String sql) {
        return executeUpdate(dataSource, sql, null);
    }

    public static int insert(DataSource dataSource, String db, String tableName, Map value) {
        Assert.state(StringUtils.isNotBlank(tableName), "表名不能为空");
        // An insert needs at least one column; an empty map would make the helper emit "insert
        // into d.t() values()".
        Assert.state(value != null && value.size() > 0, "values参数不能为空");
        Tuple<String, List> sqlAndValues = ClickHouseSqlHelper.getInsertSqlAndValues(db, tableName, value);
        return executeUpdate(dataSource, sqlAndValues.v1, sqlAndValues.v2);
    }

    public static int batchInsert(DataSource dataSource, String db, String tableName, List<Map> values) {
        Assert.state(StringUtils.isNotBlank(tableName), "表名不能为空");
        // The helper takes its column list from the first map, so at least one row is required.
        Assert.state(values != null && values.size() > 0, "values参数不能为空");
        Tuple<String, List> sqlAndValues = ClickHouseSqlHelper.getBatchInsertSqlAndValues(db, tableName, values);
        return executeUpdate(dataSource, sqlAndValues.v1, sqlAndValues.v2);
    }

    public static int updateBySql(DataSource dataSource, String sql) {
        return executeUpdate(dataSource, sql, null);
    }

    public static int update(DataSource dataSource, String db, String tableName, Map<String, Object> sets, Map<String, Object> wheres) {
        Assert.state(StringUtils.isNotBlank(tableName), "表名不能为空");
        Assert.state(sets != null && sets.size() > 0, "update字段不能为空");
        // Both maps must be non-empty; the helper joins wheres after a fixed "where", and an empty
        // map would leave the clause with no condition.
        Assert.state(wheres != null && wheres.size() > 0, "where字段不能为空");
        Tuple<String, List> sqlAndValues = ClickHouseSqlHelper.getUpdateSqlAndValues(db, tableName, sets, wheres);
        return executeUpdate(dataSource, sqlAndValues.v1, sqlAndValues.v2);
    }

    public static int deleteBySql(DataSource dataSource, String sql) {
        return executeUpdate(dataSource, sql, null);
    }

    public static int delete(DataSource dataSource, String db, String tableName, Map<String, Object> wheres) {
        Assert.state(StringUtils.isNotBlank(tableName), "表名不能为空");
        // Same guard as update: the helper always writes "delete where", so at least one condition
        // is required.
        Assert.state(wheres != null && wheres.size() > 0, "where字段不能为空");
        Tuple<String, List> sqlAndValues = ClickHouseSqlHelper.getDeleteSqlAndValues(db, tableName, wheres);
        return executeUpdate(dataSource, sqlAndValues.v1, sqlAndValues.v2);
    }


    public static List executeQuery(DataSource dataSource, String sql, List params) {
        try {
            // Null params are logged as an empty array so the log call itself never dereferences
            // null.
            log.info("ClickHouseService executeQuery sql : {} , params : {}", sql, params == null ? new Object[0] : params.toArray());
            // A QueryRunner built on a DataSource takes a connection for each call and closes it
            // afterwards, so nothing is held between calls.
            QueryRunner qr = new QueryRunner(dataSource);
            // With no bind values the statement runs as is; otherwise the list order must match
            // the ? placeholders left to right.
            if (params == null || params.size() == 0) {
                return qr.query(sql, new MapListHandler(new MapRowProcessor()));
            } else {
                return qr.query(sql, new MapListHandler(new MapRowProcessor()), params.toArray());
            }

        } catch (SQLException e) {
            log.error("ClickHouseService executeQuery error : " + e.toString());
            // Wrapping keeps the SQLException as the cause while sparing callers a throws clause.
            throw new RuntimeException(e);
        }
    }

    public static int executeUpdate(DataSource dataSource, String sql, List params) {
        try {
            // Logged before execution, so the statement appears in the log even when it later
            // fails.
            log.info("ClickHouseService executeUpdate sql : {} , params : {}", sql, params == null ? new Object[0] : params.toArray());
            QueryRunner qr = new QueryRunner(dataSource);
            if (params == null || params.size() == 0) {
                return qr.update(sql);
            } else {
                // The return value is the update count reported by the driver for the whole
                // statement, including multi-row batch inserts.
                return qr.update(sql, params.toArray());
            }
        } catch (SQLException e) {
            log.error("ClickHouseService executeUpdate error : " + e.toString());
            throw new RuntimeException(e);
        }
    }
}
