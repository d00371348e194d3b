/*
 * Contract for BPM configurations: list them all, load one bundle by start id, save a bundle with
 * its branch changes, and list a branch's process definitions.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationEntity;
import com.garneno.wotu.camunda.bpm.vo.BpmConfigurationInfo;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionInfo;

import java.util.List;

public interface BpmConfigurationService {


    List<BpmConfigurationEntity> getBpmConfigurations();

    BpmConfigurationInfo getBpmConfiguration(String startId);

    OperationResult save(BpmConfigurationInfo bpmConfigurationInfo);

    List<ProcessDefinitionInfo> getProcessDefinitionInfosOfBranch(String branchId);

}
