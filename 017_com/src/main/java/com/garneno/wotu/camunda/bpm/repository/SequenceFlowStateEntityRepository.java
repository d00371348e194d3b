/*
 * Spring Data repository for SequenceFlowStateEntity rows, keyed by the long pk.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.SequenceFlowStateEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SequenceFlowStateEntityRepository extends DataBaseRepository<SequenceFlowStateEntity, Long> {
    /**
     * Query derived from the method name matches both columns; returns null when no row matches
     * and throws when more than one does.
     */
    SequenceFlowStateEntity findSequenceFlowStateEntitiesByProcInstIdAndTargetTaskId(String procInstId, String targetTaskId);
}
