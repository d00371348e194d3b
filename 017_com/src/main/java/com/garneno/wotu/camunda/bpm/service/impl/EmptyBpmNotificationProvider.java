/*
 * Implements the approval-error notification contract as a Spring component that sends nothing and
 * accepts any arguments.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import com.garneno.wotu.camunda.bpm.service.IBpmNotificationProvider;

import org.springframework.stereotype.Component;

@Component
public class EmptyBpmNotificationProvider implements IBpmNotificationProvider {

    @Override
    public Boolean notifyApproveError(String branchId, String startId, String instId, String auditorId, String taskName, String startorId, String errorInfo) {
        // Always reports success, so callers treat every notification as delivered.
        return true;
    }
}
