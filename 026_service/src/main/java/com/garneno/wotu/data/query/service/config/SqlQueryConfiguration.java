package com.garneno.wotu.data.query.service.config;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The named-parameter template SqlQueryServiceImpl asks for, over the program's data source. It
 * also stands as the program's default NamedParameterJdbcTemplate.
 */
@Configuration
public class SqlQueryConfiguration {

    @Bean(name = {"namedParameterJdbcTemplate", "queryJdbcTemplate"})
    @Primary
    public NamedParameterJdbcTemplate queryJdbcTemplate(DataSource dataSource) {
        return new NamedParameterJdbcTemplate(dataSource);
    }
}
