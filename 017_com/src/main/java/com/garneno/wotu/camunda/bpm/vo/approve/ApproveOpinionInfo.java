/*
 * The opinion texts and file URL that accompany one approval.
 */
package com.garneno.wotu.camunda.bpm.vo.approve;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApproveOpinionInfo implements Serializable {
    private String approveOpinion;
    private String rtOpinion;
    private String fileUrl;
}
