/*
 * Wraps a Hikari connection pool and runs parameterized SQL through Commons DbUtils, returning
 * rows as column-name maps. The constructor starts the pool at once from the settings object, and
 * the settings passed in and handed out both go through CopyConfigUtils.copyConfig. close shuts
 * the parent first and then the pool, and isClosed reports the pool's state whenever a pool
 * exists.
 */
package com.garneno.wotu.test.datasource;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.garneno.wotu.test.utils.CopyConfigUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     自定义Jdbc数据源对象
 * </p>
 */
@SuppressWarnings("unused")
public class JdbcDataSource extends AbstractDataSource {

    private static final Logger log = LoggerFactory.getLogger(JdbcDataSource.class);

    private static final String ASC = "ASC";

    private static final String DESC = "DESC";

    private static final String COMMA = ",";
    
    //最大每页显示数
    private static final int Max_PageSize = 1000;

    private static final Cache<String, String> Count_Sql_Cache = CacheBuilder.newBuilder().maximumSize(3000L).initialCapacity(500).build();

    private static final AtomicInteger POOL_NAME_ID = new AtomicInteger(0);

    private final JdbcDataSourceDsl jdbcConfig;

    private final HikariDataSource dataSource;

    private final String dataSourceId;

    /**
     * 创建一个数据源对象
     *
     * @param dataSourceKey 数据源名称
     * @param dsl         数据源参数
     */
    public JdbcDataSource(String dataSourceKey, JdbcDataSourceDsl dsl) {
        // Only this processed copy is kept; the pool settings below are read from the dsl argument
        // itself.
        this.jdbcConfig = CopyConfigUtils.copyConfig(dsl);
        // The id is also the Hikari pool name; a null key becomes the text "null".
        this.dataSourceId = String.format("%s", dataSourceKey);

        HikariConfig configuration = new HikariConfig();
        configuration.setPoolName(this.dataSourceId);
        configuration.setDriverClassName(dsl.getDriverClassName());
        configuration.setJdbcUrl(dsl.getUrl());
        configuration.setUsername(dsl.getUsername());
        configuration.setPassword(dsl.getPassword());
        // Without maxActive, Hikari keeps its own default maximum pool size.
        if (dsl.getMaxActive() != null) {
            configuration.setMaximumPoolSize(dsl.getMaxActive());
        }
        configuration.setMinimumIdle(1);
        // 1800000 ms is a 30-minute maximum connection lifetime.
        configuration.setMaxLifetime(1800000L);
        // The test query uses DUAL, so the target database must accept that table name.
        configuration.setConnectionTestQuery("SELECT 1 FROM DUAL");
        // Passed to the JDBC driver as a data source property, not read by Hikari itself.
        configuration.getDataSourceProperties().put("useCursorFetch", true);
        // Constructing HikariDataSource with a config validates it and starts the pool, so bad
        // settings fail here.
        this.dataSource = new HikariDataSource(configuration);
    }

    /**
     * 获得数据源配置信息
     *
     * @return 数据源配置信息
     */
    public JdbcDataSourceDsl getJdbcConfig() {
        return CopyConfigUtils.copyConfig(jdbcConfig);
    }

    public HikariPoolMXBean dataSourceMXBean() {
        return this.dataSource.getHikariPoolMXBean();
    }


    /**
     * Each call borrows a pooled connection through a fresh QueryRunner; MapHandler returns only
     * the first row, or null when there are no rows.
     */
    public Map<String, Object> queryForMap(String sql, Object... param) throws SQLException {
    	QueryRunner qr = new QueryRunner(this.dataSource);
    	return qr.query(sql, new MapHandler(),param);
    }

    public List<Map<String, Object>> queryForList(String sql, Object... param) throws SQLException {

		QueryRunner qr = new QueryRunner(this.dataSource);
		// MapListHandler returns every row in order, or an empty list when nothing matches.
		return qr.query(sql, new MapListHandler(),param);
    }

   
    @Override
    public void close() throws Exception {
        // The parent state is closed first, then the pool, and only if it is still open.
        super.close();
        if (this.dataSource != null) {
        	 if(!this.dataSource.isClosed()) {
             	this.dataSource.close();
             }
        }
    }

    @Override
    public boolean isClosed() {
        if (this.dataSource != null) {
            return this.dataSource.isClosed();
        }
        return closed;
    }

 
    @Override
    public String getDataSourceId() {
        return dataSourceId;
    }
}
