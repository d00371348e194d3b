/*
 * MyBatis mapper whose one query takes a branch id and an expression, bound by the names branchId
 * and expression, and returns the matching expression infos.
 */
package com.garneno.wotu.camunda.bpm.mapper;

import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionExpressionInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ProcessDefinitionExpressionMapper {
    List<ProcessDefinitionExpressionInfo> getProcessDefinitionExpressions(@Param("branchId") String branchId, @Param("expression") String expression);
}
