/*
 * Plain mutable holder of five string fields, each with a getter and a setter. It applies no
 * validation and no defaults itself, so the jobGroup fallback happens in the code that sends it.
 */
package com.garneno.wotu.xxxjob.vo;

/**
 * A job as XxlJobService.addJob sends it: a blank jobGroup falls back to xxl.job.job-group.
 */
public class XxlJobEntity {

    private String jobGroup;
    private String jobDesc;
    /**
     * Stored as given; nothing here checks that it is a valid cron expression.
     */
    private String cronExpression;
    private String jobHandler;
    private String param;

    public String getJobGroup() {
        return jobGroup;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public String getJobHandler() {
        return jobHandler;
    }

    public String getParam() {
        return param;
    }

    public void setJobGroup(String jobGroup) {
        this.jobGroup = jobGroup;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public void setJobHandler(String jobHandler) {
        this.jobHandler = jobHandler;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
