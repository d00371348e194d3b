/*
 * Per-job state that AbstractJob hands to each of its stages. Lombok generates getters for every
 * field, setters only for the annotated ones, and equals and hashCode over the fields.
 */
package com.garneno.wotu.etl.core.job;

import com.garneno.wotu.etl.core.log.IsEnableLogs;
import com.garneno.wotu.etl.core.log.JobLogger;
import com.garneno.wotu.etl.core.model.Extract;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.Objects;

/**
 * 程序上下文
 *
 */
@Getter
@EqualsAndHashCode
public class JobContext<EC extends Extract> {

    protected final JobLogger jobLogger;
    protected final JobStateInfo jobStateInfo;
    @Setter
    private String operateType;
    protected final IsEnableLogs isEnableLogs;
    @Setter
    private boolean isOnce = false;
    @Setter
    private Long startTime;
    @Setter
    private Long endTime;
    private String extractKey;
    @Setter
    private String threadName;


    public JobContext(JobLogger jobLogger, JobStateInfo jobStateInfo, IsEnableLogs isEnableLogs,String extractKey,String threadName) {
        this.jobLogger = jobLogger;
        this.jobStateInfo = jobStateInfo;
        // A null switch is replaced by one that always returns false, so isEnableLogs is never
        // null.
        if (null == isEnableLogs)
            this.isEnableLogs = () -> false;
        else
            this.isEnableLogs = isEnableLogs;
        this.extractKey = extractKey;
        this.threadName = threadName;
    }

    /**
     * 判断当前是否停止中
     */
    public boolean isStopped() {
        return Objects.equals(RunState.Stopped, getJobStateInfo().getRunState());
    }

    /**
     * 判断当前是否正在运行中
     */
    public boolean isRunning() {
        // Every state except NotStarted and Stopped counts as running, Initializing and
        // Interrupting included.
        return !Objects.equals(RunState.NotStarted, getJobStateInfo().getRunState()) && !Objects.equals(RunState.Stopped, getJobStateInfo().getRunState());
    }


}
