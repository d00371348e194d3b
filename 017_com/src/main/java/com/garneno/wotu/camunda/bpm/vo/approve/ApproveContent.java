/*
 * Holds one approval decision on a task: the task id, whether it was approved, the auditor's id,
 * an approval opinion, a second opinion text rtOpinion and a file URL. It is filled either through
 * the no-argument constructor plus setters or all at once through the six-argument constructor,
 * and each getter returns its field unchanged.
 */
package com.garneno.wotu.camunda.bpm.vo.approve;

import java.io.Serializable;

public class ApproveContent  implements Serializable {
    private String taskId;
    /**
     * Boxed Boolean, so it is null until set; unboxing it into a boolean while null throws
     * NullPointerException.
     */
    private Boolean isApproved;
    private String auditorId;
    private String approveOpinion;


    private String rtOpinion;
    private String fileUrl;

    public String getTaskId() {
        return taskId;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public String getAuditorId() {
        return auditorId;
    }

    public String getApproveOpinion() {
        return approveOpinion;
    }

    public String getRtOpinion() {
        return rtOpinion;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public void setAuditorId(String auditorId) {
        this.auditorId = auditorId;
    }

    public void setApproveOpinion(String approveOpinion) {
        this.approveOpinion = approveOpinion;
    }

    public void setRtOpinion(String rtOpinion) {
        this.rtOpinion = rtOpinion;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public ApproveContent() {
    }

    /**
     * Arguments are assigned by position, and approveOpinion and rtOpinion are adjacent Strings,
     * so swapping them at a call site still compiles.
     */
    public ApproveContent(String taskId, Boolean isApproved, String auditorId, String approveOpinion, String rtOpinion, String fileUrl) {
        this.taskId = taskId;
        this.isApproved = isApproved;
        this.auditorId = auditorId;
        this.approveOpinion = approveOpinion;
        this.rtOpinion = rtOpinion;
        this.fileUrl = fileUrl;
    }
}
