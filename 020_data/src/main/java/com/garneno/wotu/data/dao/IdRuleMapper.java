package com.garneno.wotu.data.dao;

import com.garneno.wotu.data.IdRule;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface IdRuleMapper {
    @Select("select current_value from id_value where id_code=#{id_code}")
    long selectIdCurrentValue(@Param("id_code") String id_name);

    @Select("select id_name,id_type,seq_type,id_express from id_rule where id_name=#{id_name}")
    IdRule selectExpress(@Param("id_name") String id_name);

    /**
     * The database clock as epoch milliseconds.
     */
    @Select("SELECT FLOOR(UNIX_TIMESTAMP(NOW(3)) * 1000) AS MILLIONS")
    long getDbTime();


}
