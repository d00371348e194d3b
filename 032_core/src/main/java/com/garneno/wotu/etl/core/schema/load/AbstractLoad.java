/*
 * Base for load steps: each keeps its config, the job context and its logger. It receives data
 * either one LoadData at a time through the deprecated handler, or as a map of LoadData values
 * keyed by name. Stop requests go through a volatile flag that subclasses can poll.
 */
package com.garneno.wotu.etl.core.schema.load;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.job.RunState;
import com.garneno.wotu.etl.core.log.JobLogger;
import com.garneno.wotu.etl.core.model.Load;

import java.util.Map;

public abstract class AbstractLoad<C extends Load> {

    protected final C loadConfig;
    protected final JobContext<?> context;
    protected final JobLogger jobLogger;

    /**
     * Set from other threads and read by the loading thread, hence volatile.
     */
    private volatile boolean interrupted = false;

    public AbstractLoad(C loadConfig, JobContext<?> context) {
        this.loadConfig = loadConfig;
        this.context = context;
        this.jobLogger = context.getJobLogger();
    }

    /**
     * @param input 输入数据
     */
    @Deprecated
    public abstract void handler(LoadData input, String name);

    /**
     * @param inputMap value-输入数据 {@link LoadData}
     */
    public abstract void loadDateMapHandler(Map<String, LoadData> inputMap, String name);

    /**
     * 中断
     */
    public void interrupt() {
        // Only the first call logs and, if the job is running, moves its run state to
        // Interrupting; later calls do nothing until clearInterrupt.
        if (!interrupted) {
            interrupted = true;
            this.jobLogger.info("[{}] 中断!", this.getClass().getSimpleName());
            if (context.isRunning()) {
                context.getJobStateInfo().setRunState(RunState.Interrupting);
            }

        }
    }

    /**
     * 清除中断
     */
    public void clearInterrupt() {
        // Resets only the flag; a run state already set to Interrupting is left as it is.
        if (interrupted) {
            interrupted = false;
            this.jobLogger.info("[{}] 清除中断!", this.getClass().getSimpleName());
        }
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public C getLoadConfig() {
        return loadConfig;
    }

    public JobContext<?> getContext() {
        return context;
    }

    /**
     * 操作类型
     */
    public enum Operation {
        LOAD, DELETE
    }

}
