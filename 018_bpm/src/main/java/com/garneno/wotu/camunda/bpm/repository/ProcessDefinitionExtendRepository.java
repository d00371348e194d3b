/*
 * Spring Data repository of process definition extensions with String ids; every added method is a
 * derived query on key, id, startId, branchId, or startId and branchId together.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtend;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ProcessDefinitionExtendRepository extends DataBaseRepository<ProcessDefinitionExtend, String> {
    List<ProcessDefinitionExtend> findProcessDefinitionExtendsByProcessDefinitionKey(String processDefinitionKey);

    /**
     * Single result: null when no extension has this id.
     */
    ProcessDefinitionExtend findProcessDefinitionExtendByProcessDefinitionId(String processDefinitionId);

    List<ProcessDefinitionExtend> findAllByStartIdAndBranchId(String startId, String branchId);

    List<ProcessDefinitionExtend> findAllByStartId(String startId);

    List<ProcessDefinitionExtend> findAllByBranchId(String branchId);
}
