/*
 * Base for extract steps: each keeps its config, the job context and that context's logger. It
 * pushes records to a caller-supplied handler and reports failures to a separate error handler. A
 * volatile flag carries stop requests that subclasses can poll through isInterrupted.
 */
package com.garneno.wotu.etl.core.schema.extract;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.job.RunState;
import com.garneno.wotu.etl.core.log.JobLogger;
import com.garneno.wotu.etl.core.model.Extract;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public abstract class AbstractExtract<C extends Extract> {
    protected final C extractConfig;
    protected final JobContext<C> context;
    protected final JobLogger jobLogger;

    /**
     * Volatile, so a flag set from a controlling thread is seen by the thread running extract.
     */
    private volatile boolean interrupted = false;


    public AbstractExtract(C extractConfig, JobContext<C> context) {
        this.extractConfig = extractConfig;
        this.context = context;
        this.jobLogger = context.getJobLogger();
    }

    public abstract void extract(BiConsumer<LoadData, Map<String, Object>> handler, Consumer<Throwable> errorHandler);

    /**
     * Synchronized and guarded, so repeat calls log once and move a running job to Interrupting
     * once.
     */
    public synchronized void interrupt() {
        if (!interrupted) {
            interrupted = true;
            this.jobLogger.info("[{}] 中断!", this.getClass().getSimpleName());
            if (context.isRunning()) {
                context.getJobStateInfo().setRunState(RunState.Interrupting);
            }
        }
    }

    public void clearInterrupt() {
        if (interrupted) {
            interrupted = false;
            this.jobLogger.info("[{}] 清除中断!", this.getClass().getSimpleName());
        }
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public C getExtractConfig() {
        return extractConfig;
    }

    public JobContext<C> getContext() {
        return context;
    }
}
