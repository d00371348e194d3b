/*
 * A MyBatis mapper over id_rule and id_value that also reads the database clock as milliseconds.
 */
package com.garneno.wotu.data.dao;

import com.garneno.wotu.data.IdRule;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface IdRuleMapper {
    /**
     * The result is a primitive long, so an id_code with no row raises an exception instead of
     * returning zero.
     */
    @Select("select current_value from id_value where id_code=#{id_code}")
    long selectIdCurrentValue(@Param("id_code") String id_name);

    /**
     * Returns null when no rule matches.
     */
    @Select("select id_name,id_type,seq_type,id_express from id_rule where id_name=#{id_name}")
    IdRule selectExpress(@Param("id_name") String id_name);

    /**
     * This statement carries no databaseId, so it is used on any database other than mysql.
     */
    @Select("SELECT (SYSDATE - TO_DATE('1970-1-1 8', 'YYYY-MM-DD HH24')) * 86400000 + TO_NUMBER(TO_CHAR(SYSTIMESTAMP(3), 'FF')) AS MILLIONS FROM DUAL")
    // MySQL and MariaDB: the database clock as epoch milliseconds
    @Select(value = "SELECT FLOOR(UNIX_TIMESTAMP(NOW(3)) * 1000) AS MILLIONS", databaseId = "mysql")
    long getDbTime();


}
