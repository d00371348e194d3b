/*
 * One SQL statement with its named parameters, plus type and dialect strings.
 */
package com.garneno.wotu.etl.core.model;

import lombok.Data;

import java.util.Map;

/**
 * 一条待执行的 SQL 及其参数
 */
@Data
public class SqlConfig {
    private String sql;
    private Map<String, Object> queryParam;
    private String type;
    private String dialect;
}
