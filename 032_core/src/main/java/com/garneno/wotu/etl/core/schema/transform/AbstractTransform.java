/*
 * Base for transform steps: transform takes one LoadData and a name and returns the converted
 * data, using the stored config, job context and logger. A volatile flag carries stop requests
 * between threads. The first interrupt also marks a running job as Interrupting.
 */
package com.garneno.wotu.etl.core.schema.transform;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.job.RunState;
import com.garneno.wotu.etl.core.log.JobLogger;
import com.garneno.wotu.etl.core.model.Transform;

public abstract class AbstractTransform<C extends Transform> {

    protected final C transformConfig;
    protected final JobLogger jobLogger;
    protected final JobContext<?> context;

    private volatile boolean interrupted = false;


    public AbstractTransform(C transformConfig, JobContext<?> context) {
        this.transformConfig = transformConfig;
        this.context = context;
        this.jobLogger = context.getJobLogger();
    }

    /**
     * @param input 输入数据
     * @return LoadData 转换后数据
     */
    public abstract LoadData transform(LoadData input, String name);

    /**
     * 中断
     */
    public void interrupt() {
        // The guard makes repeat interrupts no-ops, so the log line and the state change happen
        // once per set.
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
        // Clearing logs only if the flag was set, and it does not touch the job's run state.
        if (interrupted) {
            interrupted = false;
            this.jobLogger.info("[{}] 清除中断!", this.getClass().getSimpleName());
        }
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public C getTransformConfig() {
        return transformConfig;
    }

    public JobContext<?> getContext() {
        return context;
    }
}
