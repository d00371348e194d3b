/*
 * Labels sent under the "ExtractType" context key; JdbcExtract sends full and
 * cronDeleteUseSelfDefineSql.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

public enum ExtractType {
    full,
    kafka_Transform, //kafka 简单数据处理（过虑，补充，拼接）
    kafka_noTransform,  //kafka源样数据
    cronDeleteUseSelfDefineSql
}
