package com.garneno.wotu.etl.core.datasource.jdbc.dialects;

/**
 * mariadb 是 mysql 的一个 分支， 具体使用差异比较小。
 */
public class MariaDBDialect extends MySqlDialect {

}
