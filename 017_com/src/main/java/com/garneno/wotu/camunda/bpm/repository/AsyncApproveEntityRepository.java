/*
 * Spring Data repository of stored approvals. findAllByBranchId is derived from the method name
 * and returns an empty list when no row has the branch.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.AsyncApproveEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface AsyncApproveEntityRepository extends DataBaseRepository<AsyncApproveEntity, Long> {
    List<AsyncApproveEntity> findAllByBranchId(String branchId);
}
