/*
 * getPendings lists the stored starts of a branch. start launches each given entry through
 * RuntimeService and deletes its stored row, all within one transaction.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.entity.PendingEntity;
import com.garneno.wotu.camunda.bpm.repository.PendingEntityRepository;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.VariableKeys;

import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Processes waiting to be started: start() starts each one and removes it from the list.
 */
@Service
public class PendingService {
    @Autowired
    private PendingEntityRepository repository;
    @Autowired
    private RuntimeService runtimeService;

    public List<PendingEntity> getPendings(String branchId) {
        return repository.findAllByBranchId(branchId);
    }

    /**
     * Rollback also covers checked exceptions, so a failure on the third entry undoes the deletes
     * already made for the first two.
     */
    @Transactional(rollbackFor = Exception.class)
    public OperationResult start(List<PendingEntity> pendings) {
        for (PendingEntity p : pendings) {
            // Map.of throws NullPointerException if startId or branchId is null, before the
            // instance is started.
            runtimeService.startProcessInstanceByKey(p.getProcessDefinitionKey(), p.getBusinessKey(),
                    Map.of(VariableKeys.StartId, p.getStartId(), VariableKeys.BranchId, p.getBranchId()));
            // An entry that was never saved has no id; it is started, but there is no row to
            // delete.
            if (p.getId() != null) {
                repository.deleteById(p.getId());
            }
        }
        // Always reports success, with the number of entries given as text: "3" for three pendings
        // and "0" for an empty list.
        return new OperationResult(true, String.valueOf(pendings.size()));
    }
}
