package com.garneno.wotu.etl.core.datasource.jdbc.dialects;

import com.baomidou.mybatisplus.extension.plugins.pagination.dialects.MySqlDialect;

/**
 * mariadb 是 mysql 的一个 分支， 具体使用差异比较小。
 */
public class MariaDBDialect extends MySqlDialect {

}
