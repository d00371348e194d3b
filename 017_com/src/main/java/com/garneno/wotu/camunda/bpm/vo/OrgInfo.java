/*
 * One organization id with the branch it belongs to, as filled by OrgService.
 */
package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrgInfo implements Serializable {
    private String orgId;
    private String branchId;
}
