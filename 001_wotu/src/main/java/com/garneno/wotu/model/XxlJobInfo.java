package com.garneno.wotu.model;

import lombok.Data;

/**
 * A job as the job admin stores it: the caller-editable fields of XxlJobInfoVO plus the schedule,
 * strategy, glue and trigger fields JobHelper fills itself.
 */
@Data
public class XxlJobInfo {

    private int id;
    private int jobGroup;
    private String jobDesc;
    private String author;
    private String alarmEmail;
    private String scheduleType;
    private String scheduleConf;
    private String misfireStrategy;
    private String executorRouteStrategy;
    private String executorHandler;
    private String executorParam;
    private String executorBlockStrategy;
    private int executorTimeout;
    private int executorFailRetryCount;
    private String glueType;
    private String glueSource;
    private String glueRemark;
    private String childJobId;
    private int triggerStatus;
    private long triggerLastTime;
    private long triggerNextTime;
}
