/*
 * MyBatis mapper that looks up openId strings for a list of staff codes.
 */
package com.garneno.wotu.middleware.i9.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * MyBatis generates the implementation, and the SQL refers to the list by the name staffIds.
 */
@Mapper
public interface PersonMapper{
    /**
     * 根据员工编码查询openId
     * @param staffIds 员工编码
     */
    List<String> getOpenIds(@Param("staffIds") List<String> staffIds);

}
