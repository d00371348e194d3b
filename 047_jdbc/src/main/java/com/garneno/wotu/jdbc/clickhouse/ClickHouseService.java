/*
 * Binds one balanced ClickHouse data source and a configured database name, and forwards each
 * operation to the static ClickHouseDao methods. Table-based calls pass properties.getDb() so
 * tables are addressed as "db.table", while the *BySql calls pass SQL unchanged. The constructor
 * creates the data source and starts its periodic host check, so every method can be called right
 * after construction.
 */
package com.garneno.wotu.jdbc.clickhouse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.yandex.clickhouse.BalancedClickhouseDataSource;

public class ClickHouseService {

    private static final Logger log = LoggerFactory.getLogger(ClickHouseService.class);

    /**
     * Supplies the database name prefixed to table names and the delay used for host checks.
     */
    private WotuClickHouseProperties properties;
    private BalancedClickhouseDataSource dataSource = null;

    /**
     * Package-private, so instances are created only from within this package.
     */
    ClickHouseService(WotuClickHouseProperties properties) {
        this.properties = properties;
        dataSource = ClickHouseDataSourceFactory.getDataSource(properties);
        // Starts the driver's recurring re-check of which hosts in the URL respond, every
        // getDelay() seconds (10 by default in WotuClickHouseProperties).
        dataSource.scheduleActualization(properties.getDelay(), TimeUnit.SECONDS);
    }


    /**
     * The SQL is not rewritten, so any database qualification must already be in the text.
     */
    public List queryBySql(String sql) {
        return ClickHouseDao.queryBySql(dataSource, sql);
    }

    public List query(String tableName) {
        // With db "d" and table "t" this runs "select * from d.t " with no parameters.
        return ClickHouseDao.query(dataSource, properties.getDb(), tableName);
    }

    public List query(String tableName, Map wheres) {
        return ClickHouseDao.query(dataSource, properties.getDb(), tableName, wheres);
    }

    public List query(String tableName, List<String> colums, Map wheres) {
        return ClickHouseDao.query(dataSource, properties.getDb(), tableName, colums, wheres);
    }

    public int truncate(String tableName) {
        return ClickHouseDao.truncate(dataSource, properties.getDb(), tableName);
    }

    public int insertBySql(String sql) {
        return ClickHouseDao.insertBySql(dataSource, sql);
    }

    public int insert(String tableName, Map value) {
        return ClickHouseDao.insert(dataSource, properties.getDb(), tableName, value);
    }

    public int batchInsert(String tableName, List<Map> values) {
        // Rejected with IllegalStateException in ClickHouseDao if values is null or empty.
        return ClickHouseDao.batchInsert(dataSource, properties.getDb(), tableName, values);
    }

    public int updateBySql(String sql) {
        return ClickHouseDao.updateBySql(dataSource, sql);
    }

    public int update(String tableName, Map<String, Object> sets, Map<String, Object> wheres) {
        // Throws IllegalStateException before touching the database if sets or wheres is empty.
        return ClickHouseDao.update(dataSource, properties.getDb(), tableName, sets, wheres);
    }

    public int deleteBySql(String sql) {
        return ClickHouseDao.deleteBySql(dataSource, sql);
    }

    public int delete(String tableName, Map<String, Object> wheres) {
        return ClickHouseDao.delete(dataSource, properties.getDb(), tableName, wheres);
    }

}
