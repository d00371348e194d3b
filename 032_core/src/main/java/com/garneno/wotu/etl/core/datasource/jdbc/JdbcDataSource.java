/*
 * Wraps a HikariCP pool, opened in the constructor from a JdbcDataSourceDsl. Queries run on it
 * through a new JdbcTemplate or NamedParameterJdbcTemplate per call. Plain SQL goes through
 * queryForList(sql), named parameters through queryForList(sql, params), and any other JDBC work
 * through execute.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;
import com.garneno.wotu.etl.core.datasource.AbstractDataSource;
import com.garneno.wotu.etl.core.utils.CopyConfigUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 自定义Jdbc数据源对象 (HikariCP 连接池)
 */
public class JdbcDataSource extends AbstractDataSource {
    private final JdbcDataSourceDsl jdbcConfig;
    private final HikariDataSource dataSource;
    private final String dataSourceId;

    public JdbcDataSource(String dataSourceKey, JdbcDataSourceDsl dsl) {
        // getDbType reads the URL from the value CopyConfigUtils.copyConfig returns. The pool,
        // however, is configured from dsl directly.
        this.jdbcConfig = CopyConfigUtils.copyConfig(dsl);
        // The id is dataSourceKey as a string, and the pool carries it as its name.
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
        // Keeps at least one idle connection in the pool.
        configuration.setMinimumIdle(1);
        this.dataSource = new HikariDataSource(configuration);
    }

    /**
     * Gives the callback a template on this pool for any JDBC work.
     */
    public void execute(Consumer<JdbcTemplate> callback) {
        callback.accept(new JdbcTemplate(dataSource));
    }

    public List<Map<String, Object>> queryForList(String sql) {
        return new JdbcTemplate(dataSource).queryForList(sql);
    }

    /**
     * Binds ":name" placeholders in sql to the entries of params.
     */
    public List<Map<String, Object>> queryForList(String sql, Map<String, ?> params) {
        return new NamedParameterJdbcTemplate(dataSource).queryForList(sql, params);
    }

    /**
     * Derives the database type from the JDBC URL.
     */
    public DbType getDbType() {
        return JdbcUtils.getDbType(jdbcConfig.getUrl());
    }

    @Override
    public String getDataSourceId() {
        return dataSourceId;
    }
}
