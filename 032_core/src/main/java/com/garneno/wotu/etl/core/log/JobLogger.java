/*
 * Implements the SLF4J Logger interface for one job. Every trace, debug, info, warn and error
 * overload funnels into one of five do-methods. Each do-method formats the message once through
 * logString, then sends it to an in-memory logs buffer, an errors buffer, the shared static SLF4J
 * logger named JobLogger, or several of these. Two IsEnableLogs callbacks, read afresh on every
 * call through getEnableLogs, decide whether trace, debug and info messages are buffered and
 * whether messages of any level are also written to the SLF4J logger. Once addBatchNo has been
 * called, every later message carries the current batch number as a prefix.
 */
package com.garneno.wotu.etl.core.log;

import com.garneno.wotu.ExceptionUtils;
import com.garneno.wotu.StrFormatter;
import com.garneno.wotu.etl.core.job.JobLogsBuffer;
import com.garneno.wotu.tuples.TupleTwo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class JobLogger implements Logger {

    /**
     * This one SLF4J logger is shared by every instance, and all the isXxxEnabled checks ask it,
     * so its level setting applies to every job at once.
     */
    private static final Logger log = LoggerFactory.getLogger("JobLogger");

    private final String jobId;

    private final String schemeName;

    /**
     * Starts at -1, meaning no batch yet; logString adds a batch prefix only once this is 0 or
     * more.
     */
    private final AtomicLong batchNo = new AtomicLong(-1);

    /**
     * Decides whether trace, debug and info messages are kept in the logs buffer; warn and error
     * do not consult it. Null counts as disabled.
     */
    private final IsEnableLogs isEnableLogs;

    /**
     * Decides whether messages are also written to the SLF4J logger; null counts as disabled.
     */
    private final IsEnableLogs isPersistence;

    private final JobLogsBuffer<JobLogItem> logs;

    /**
     * Holds only warn and error items; the same JobLogItem object is added both here and to logs.
     */
    private final JobLogsBuffer<JobLogItem> errors;

    /**
     * Debug mode passes 1024 instead of 512 to both buffers. The callbacks are stored rather than
     * evaluated, so their answers can change while the job runs.
     */
    public JobLogger(String jobId, String schemeName, boolean debugMode, IsEnableLogs isEnableLogs,
                     IsEnableLogs isPersistence) {
        this.jobId = jobId;
        this.schemeName = schemeName;
        if (debugMode) {
            this.logs = new JobLogsBuffer<>(1024);
            this.errors = new JobLogsBuffer<>(1024);
        } else {
            this.logs = new JobLogsBuffer<>(512);
            this.errors = new JobLogsBuffer<>(512);
        }
        this.isEnableLogs = isEnableLogs;
        this.isPersistence = isPersistence;
    }

    /**
     * Leaves both buffers and both callbacks null, so getEnableLogs reports both flags false.
     * doWarn and doError add to the buffers without a check, so a subclass using this constructor
     * needs its own do-methods, as JobLoggerProxy has.
     */
    protected JobLogger(String jobId, String schemeName) {
        this.jobId = jobId;
        this.schemeName = schemeName;
        this.logs = null;
        this.errors = null;
        this.isEnableLogs = null;
        this.isPersistence = null;
    }

    /**
     * Moves to the next batch and returns its number: the first call turns -1 into 0, and later
     * calls give 1, 2 and so on. Reaching Long.MAX_VALUE resets the counter to 0 and returns 0, so
     * the value never goes back to -1 and the prefix stays on.
     */
    public long addBatchNo() {
        long no = batchNo.incrementAndGet();
        if (no >= Long.MAX_VALUE) {
            no = 0;
            batchNo.set(no);
        }
        return no;
    }

    /**
     * Empties only the logs buffer; errors is left as is. Nothing happens when the buffer is null.
     */
    public void clearLogs() {
        if (this.logs != null) {
            this.logs.reset();
        }
    }

    /**
     * Evaluates both callbacks on each call. value1 means buffer logging and value2 means
     * persistence to the SLF4J logger.
     */
    public TupleTwo<Boolean, Boolean> getEnableLogs() {
        boolean enableLogs = this.isEnableLogs != null && this.isEnableLogs.isEnable();
        boolean persistence = this.isPersistence != null && this.isPersistence.isEnable();
        return TupleTwo.creat(enableLogs, persistence);
    }

    @Override
    public String getName() {
        return jobId;
    }

    @Override
    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    /**
     * Every trace overload, with or without a Marker, ends in doTrace. The marker is dropped, and
     * a Throwable is passed as the last argument, which logString turns into a stack trace.
     */
    @Override
    public void trace(String msg) {
        doTrace(msg);
    }

    @Override
    public void trace(String format, Object arg) {
        doTrace(format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        doTrace(format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        doTrace(format, arguments);
    }

    /**
     * Returns before any formatting when both flags are off. The text is built at most once: for
     * the buffer when logging is on, otherwise only when persistence is on and trace is enabled on
     * the SLF4J logger. The buffered copy has no scheme prefix; the SLF4J copy gets one from
     * logStringToFile.
     */
    protected void doTrace(String strPattern, Object... args) {
        TupleTwo<Boolean, Boolean> tupleTwo = this.getEnableLogs();
        if (!tupleTwo.getValue1() && !tupleTwo.getValue2()) {
            return;
        }
        String logsText = null;
        if (tupleTwo.getValue1()) {
            logsText = logString(strPattern, args);
            logs.add(new JobLogItem("trace", logsText));
        }
        if (tupleTwo.getValue2() && log.isTraceEnabled()) {
            if (logsText == null) {
                logsText = logString(strPattern, args);
            }
            log.trace(logStringToFile(logsText));
        }
    }

    /**
     * t rides as the trailing vararg, so logString strips it from the arguments and appends its
     * stack trace.
     */
    @Override
    public void trace(String msg, Throwable t) {
        doTrace(msg, t);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return log.isTraceEnabled(marker);
    }

    /**
     * The marker is not used; the output is the same as trace(msg).
     */
    @Override
    public void trace(Marker marker, String msg) {
        doTrace(msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        doTrace(format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        doTrace(format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object... argArray) {
        doTrace(format, argArray);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        doTrace(msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    @Override
    public void debug(String msg) {
        doDebug(msg);
    }

    @Override
    public void debug(String format, Object arg) {
        doDebug(format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        doDebug(format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        doDebug(format, arguments);
    }

    /**
     * Same flow as doTrace at debug level. The buffer item is tagged "debug", and SLF4J output
     * happens only when persistence is on and debug is enabled there.
     */
    protected void doDebug(String strPattern, Object... args) {
        TupleTwo<Boolean, Boolean> tupleTwo = this.getEnableLogs();
        if (!tupleTwo.getValue1() && !tupleTwo.getValue2()) {
            return;
        }
        String logsText = null;
        if (tupleTwo.getValue1()) {
            logsText = logString(strPattern, args);
            logs.add(new JobLogItem("debug", logsText));
        }
        if (tupleTwo.getValue2() && log.isDebugEnabled()) {
            if (logsText == null) {
                logsText = logString(strPattern, args);
            }
            log.debug(logStringToFile(logsText));
        }
    }

    @Override
    public void debug(String msg, Throwable t) {
        doDebug(msg, t);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return log.isDebugEnabled(marker);
    }

    @Override
    public void debug(Marker marker, String msg) {
        doDebug(msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        doDebug(format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        doDebug(format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        doDebug(format, arguments);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        doDebug(msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    @Override
    public void info(String msg) {
        doInfo(msg);
    }

    @Override
    public void info(String format, Object arg) {
        doInfo(format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        doInfo(format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        doInfo(format, arguments);
    }

    /**
     * Same flow as doTrace at info level, gated on the SLF4J logger's info setting for the
     * persisted copy.
     */
    protected void doInfo(String strPattern, Object... args) {
        TupleTwo<Boolean, Boolean> tupleTwo = this.getEnableLogs();
        if (!tupleTwo.getValue1() && !tupleTwo.getValue2()) {
            return;
        }
        String logsText = null;
        if (tupleTwo.getValue1()) {
            logsText = logString(strPattern, args);
            logs.add(new JobLogItem("info", logsText));
        }
        if (tupleTwo.getValue2() && log.isInfoEnabled()) {
            if (logsText == null) {
                logsText = logString(strPattern, args);
            }
            log.info(logStringToFile(logsText));
        }
    }

    @Override
    public void info(String msg, Throwable t) {
        doInfo(msg, t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return log.isInfoEnabled(marker);
    }

    @Override
    public void info(Marker marker, String msg) {
        doInfo(msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        doInfo(format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        doInfo(format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        doInfo(format, arguments);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        doInfo(msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }

    @Override
    public void warn(String msg) {
        doWarn(msg);
    }

    @Override
    public void warn(String format, Object arg) {
        doWarn(format, arg);
    }

    @Override
    public void warn(String format, Object... arguments) {
        doWarn(format, arguments);
    }

    /**
     * Unlike trace, debug and info, this ignores isEnableLogs. The message is always formatted and
     * added to both logs and errors, even with logging off. Only persistence and the SLF4J warn
     * level gate the output to the logger.
     */
    protected void doWarn(String strPattern, Object... args) {
        final boolean persistence = this.isPersistence != null && this.isPersistence.isEnable();
        String logsText = logString(strPattern, args);
        JobLogItem jobLogItem = new JobLogItem("warn", logsText);
        logs.add(jobLogItem);
        errors.add(jobLogItem);
        if (persistence && log.isWarnEnabled()) {
            if (logsText == null) {
                logsText = logString(strPattern, args);
            }
            log.warn(logStringToFile(logsText));
        }
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        doWarn(format, arg1, arg2);
    }

    @Override
    public void warn(String msg, Throwable t) {
        doWarn(msg, t);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return log.isWarnEnabled(marker);
    }

    @Override
    public void warn(Marker marker, String msg) {
        doWarn(msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        doWarn(format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        doWarn(format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        doWarn(format, arguments);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        doWarn(msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return log.isErrorEnabled();
    }

    @Override
    public void error(String msg) {
        doError(msg);
    }

    @Override
    public void error(String format, Object arg) {
        doError(format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        doError(format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        doError(format, arguments);
    }

    /**
     * Same as doWarn at error level: always buffered in logs and errors, and written to the SLF4J
     * logger only when persistence is on and error is enabled.
     */
    protected void doError(String strPattern, Object... args) {
        final boolean persistence = this.isPersistence != null && this.isPersistence.isEnable();
        String logsText = logString(strPattern, args);
        JobLogItem jobLogItem = new JobLogItem("error", logsText);
        logs.add(jobLogItem);
        errors.add(jobLogItem);
        if (persistence && log.isErrorEnabled()) {
            if (logsText == null) {
                logsText = logString(strPattern, args);
            }
            log.error(logStringToFile(logsText));
        }
    }

    /**
     * For example, error("load failed", ex) buffers the formatted "load failed" text, then a
     * newline, then ex's stack trace.
     */
    @Override
    public void error(String msg, Throwable t) {
        doError(msg, t);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return log.isErrorEnabled(marker);
    }

    @Override
    public void error(Marker marker, String msg) {
        doError(msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        doError(format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        doError(format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        doError(format, arguments);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        doError(msg, t);
    }

    /**
     * Builds the text in three parts: an optional "[n] - " batch prefix, the formatted pattern,
     * and an optional stack trace. If the last argument is a Throwable, it is removed before
     * StrFormatter.format and appended after a newline, so it never fills a placeholder. For
     * example, with batchNo at 3, doError("load failed", ex) yields "[3] - ", then the formatter's
     * output for the pattern with no arguments, then a newline and ex's stack trace.
     */
    protected String logString(String strPattern, Object... args) {
        StringBuilder sb = new StringBuilder(256);

        // -1 means addBatchNo was never called, so no prefix is added.
        if (batchNo.get() >= 0) {
            sb.append("[").append(batchNo.get()).append("] - ");
        }

        if (args != null && args.length > 0) {
            Object exception = args[args.length - 1];
            if (exception instanceof Throwable) {
                args = Arrays.copyOf(args, args.length - 1);
            } else {
                exception = null;
            }
            String str = StrFormatter.format(strPattern, args);
            sb.append(str);
            if (exception != null) {
                sb.append('\n').append(ExceptionUtils.getStackTraceAsString((Throwable) exception));
            }
        } else {
            // With no arguments the pattern is used verbatim, without StrFormatter. A null, empty
            // or whitespace-only pattern adds nothing, so the result may be only the batch prefix
            // or an empty string.
            sb.append(StringUtils.isNotBlank(strPattern) ? strPattern : "");
        }
        return sb.toString();
    }

    /**
     * Only the SLF4J copy gets this prefix. For example, scheme "orders" and text "[3] - done"
     * give "[orders] [3] - done".
     */
    protected String logStringToFile(String logsText) {
        return "[" + schemeName + "] " + logsText;
    }

    /**
     * Lets subclasses write straight to the shared static logger.
     */
    protected Logger getLogger() {
        return log;
    }

    public String getJobId() {
        return jobId;
    }

    public String getSchemeName() {
        return schemeName;
    }

    /**
     * Returns null for instances made with the protected constructor.
     */
    public JobLogsBuffer<JobLogItem> getLogs() {
        return logs;
    }

    public JobLogsBuffer<JobLogItem> getErrors() {
        return errors;
    }

}
