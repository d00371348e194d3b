package com.garneno.wotu.etl.core.datasource.jdbc.dialects;

import com.baomidou.mybatisplus.extension.plugins.pagination.dialects.OracleDialect;

/**
 * 达梦数据库方言实现
 */
public class DmDialect extends OracleDialect  {

}
