package com.garneno.wotu.etl.core.datasource.jdbc;

/**
 * "jdbc" transform 配置: 与 condition 相同的写法, 以 query + queryParams 查询
 */
public class JdbcTransformDsl extends ConditionTransformDsl {

    @Override
    public String getType() {
        return "jdbc";
    }
}
