package com.garneno.wotu.etl.core.datasource.jdbc.dialects;

/**
 * 达梦数据库方言实现
 */
public class DmDialect extends OracleDialect  {

}
