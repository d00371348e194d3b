/*
 * Spring Data repository of pending starts; its derived branch query backs
 * PendingService.getPendings.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.PendingEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface PendingEntityRepository extends DataBaseRepository<PendingEntity, Long> {
    List<PendingEntity> findAllByBranchId(String branchId);
}
