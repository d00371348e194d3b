/*
 * Fans out one logger's output to every job logger registered with it, keyed by job id in a
 * concurrent map. Each do-method formats the message once using the proxy's own batch number. It
 * then adds the same JobLogItem to each registered logger's logs buffer, and for warn and error
 * also to its errors buffer. The plain text, without a scheme prefix, goes to the shared SLF4J
 * logger when that level is enabled there. The registered loggers' enable and persistence
 * callbacks are never consulted.
 */
package com.garneno.wotu.etl.core.log;

import java.util.concurrent.ConcurrentHashMap;

public class JobLoggerProxy extends JobLogger {

    private final ConcurrentHashMap<String, JobLogger> jobLoggerMap = new ConcurrentHashMap<>();

    public JobLoggerProxy() {
        super("JobLoggerProxy", "JobLoggerProxy");
    }

    /**
     * Keeps the first logger registered for a job id; a later logger with the same id is ignored
     * rather than replacing it.
     */
    public void addJobLogger(JobLogger jobLogger) {
        if (!jobLoggerMap.containsKey(jobLogger.getJobId())) {
            jobLoggerMap.put(jobLogger.getJobId(), jobLogger);
        }
    }

    /**
     * Removes the entry only if the id still maps to this same logger, so passing a stale instance
     * cannot unregister a different logger that now holds the id.
     */
    public void removeJobLogger(JobLogger jobLogger) {
        jobLoggerMap.remove(jobLogger.getJobId(), jobLogger);
    }

    public void removeJobLogger(String jobId) {
        jobLoggerMap.remove(jobId);
    }

    /**
     * The text is formatted even when nothing is registered, because it still goes to the SLF4J
     * logger. The level check uses the inherited isTraceEnabled, which asks the shared logger.
     */
    @Override
    protected void doTrace(String strPattern, Object... args) {
        String logsText = logString(strPattern, args);
        if (!jobLoggerMap.isEmpty()) {
            JobLogItem jobLogItem = new JobLogItem("trace", logsText);
            jobLoggerMap.values().forEach(jobLogger -> {
                jobLogger.getLogs().add(jobLogItem);
            });
        }
        if (isTraceEnabled()) {
            getLogger().trace(logsText);
        }
    }

    @Override
    protected void doDebug(String strPattern, Object... args) {
        String logsText = logString(strPattern, args);
        if (!jobLoggerMap.isEmpty()) {
            JobLogItem jobLogItem = new JobLogItem("debug", logsText);
            jobLoggerMap.values().forEach(jobLogger -> {
                jobLogger.getLogs().add(jobLogItem);
            });
        }
        if (isDebugEnabled()) {
            getLogger().debug(logsText);
        }
    }

    @Override
    protected void doInfo(String strPattern, Object... args) {
        String logsText = logString(strPattern, args);
        if (!jobLoggerMap.isEmpty()) {
            JobLogItem jobLogItem = new JobLogItem("info", logsText);
            jobLoggerMap.values().forEach(jobLogger -> {
                jobLogger.getLogs().add(jobLogItem);
            });
        }
        if (isInfoEnabled()) {
            getLogger().info(logsText);
        }
    }

    /**
     * Each registered logger receives the warn item in both its logs and errors buffers, the same
     * as JobLogger.doWarn does.
     */
    @Override
    protected void doWarn(String strPattern, Object... args) {
        String logsText = logString(strPattern, args);
        if (!jobLoggerMap.isEmpty()) {
            JobLogItem jobLogItem = new JobLogItem("warn", logsText);
            jobLoggerMap.values().forEach(jobLogger -> {
                jobLogger.getLogs().add(jobLogItem);
                jobLogger.getErrors().add(jobLogItem);
            });
        }
        if (isWarnEnabled()) {
            getLogger().warn(logsText);
        }
    }

    @Override
    protected void doError(String strPattern, Object... args) {
        String logsText = logString(strPattern, args);
        if (!jobLoggerMap.isEmpty()) {
            JobLogItem jobLogItem = new JobLogItem("error", logsText);
            jobLoggerMap.values().forEach(jobLogger -> {
                jobLogger.getLogs().add(jobLogItem);
                jobLogger.getErrors().add(jobLogItem);
            });
        }
        if (isErrorEnabled()) {
            getLogger().error(logsText);
        }
    }
}
