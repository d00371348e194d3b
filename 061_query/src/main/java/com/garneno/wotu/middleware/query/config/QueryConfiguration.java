package com.garneno.wotu.middleware.query.config;

import java.util.Arrays;

import javax.sql.DataSource;

import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Beans SqlScripeServiceImpl asks for by name.
 */
@Configuration
public class QueryConfiguration {

    @Bean("defaultJdbcTemplate")
    public NamedParameterJdbcTemplate defaultJdbcTemplate(DataSource dataSource) {
        return new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * The cached methods share cache "SqlScript" and take the same argument, so the key holds the
     * method name as well: getSqlScripe:[q1] and getSqlStrings:[q1] are two entries.
     */
    @Bean("sqlScriptKeyGenerator")
    public KeyGenerator sqlScriptKeyGenerator() {
        return (target, method, params) -> method.getName() + ":" + Arrays.deepToString(params);
    }
}
