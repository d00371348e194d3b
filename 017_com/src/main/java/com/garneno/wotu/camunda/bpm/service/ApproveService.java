/*
 * Contract over stored approvals, each addressed by its Long key. It lists the failed approvals of
 * a branch and acts on one by approving, ignoring, rejecting or sending it back.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.entity.AsyncApproveEntity;
import com.garneno.wotu.mq.kafka.core.service.ConsumerConvention;

import java.util.List;

/**
 * Consumes the ids of stored asynchronous approvals (scene TaskAsyncApprove) and replays them.
 */
public interface ApproveService extends ConsumerConvention<String, Long> {
    List<AsyncApproveEntity> getErrorAsyncApproveEntities(String branchId);

    void approve(long asyncApproveEntityPk, boolean isAutoCompensation);

    void ignore(long asyncApproveEntityPk);

    void reject(long asyncApproveEntityPk);

    void sendBack(long asyncApproveEntityPk);
}
