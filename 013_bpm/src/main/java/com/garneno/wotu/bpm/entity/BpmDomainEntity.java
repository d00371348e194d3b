package com.garneno.wotu.bpm.entity;

/**
 * getPk returns a primitive long, so implementations cannot report a null key.
 */
public interface BpmDomainEntity {
    // 业务实体id
    long getPk();
    // department
    String getBranchId();
    // 单据类型 code
    String getBillTypeCode();
    // starter
    String getStarter();
    // activiti instance id
    String getWorkFlowGuid();

    String getStartId();
}
