/*
 * MyBatis mapper that returns process definition info, either for every configuration or only for
 * one branch, selected by branchId.
 */
package com.garneno.wotu.camunda.bpm.mapper;

import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BpmConfigurationMapper {


    List<ProcessDefinitionInfo> getProcessDefinitionInfosOfBranch(@Param("branchId") String branchId);


    List<ProcessDefinitionInfo> getBpmConfigurations();

}
