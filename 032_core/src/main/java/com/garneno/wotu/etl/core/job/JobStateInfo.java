/*
 * Tracks one ETL job's run, stop and synchronize states and its success, failure and data-volume
 * counts. Each state change is appended with a millisecond timestamp to a per-state JobLogsBuffer,
 * and every count is kept twice: in a per-instance AtomicInteger and in a Micrometer Counter
 * obtained from MetersManager by scheme name. The constructor builds the buffers before calling
 * resetState, which writes the first timeline entries. removeMetrics drops the Micrometer meters
 * once the job's metrics are no longer wanted.
 */
package com.garneno.wotu.etl.core.job;

import com.garneno.wotu.etl.core.MetersManager;
import com.garneno.wotu.tuples.TupleTwo;

import io.micrometer.core.instrument.Counter;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.util.Assert;

/**
 * 任务状态信息
 */
@EqualsAndHashCode
public class JobStateInfo {

    /** 任务当前的运行状态 */
    @Getter
    private volatile RunState runState;
    /** 任务停止的状态 */
    @Getter
    private StoppedState stoppedState;
    /** 同步任务的状态 */
    @Getter
    private SynchronizeState synchronizeState;

    /**
     * Each entry pairs a state with the System.currentTimeMillis() value at which it was recorded;
     * the three buffers are created with sizes 16, 8 and 64.
     */
    @Getter
    private final JobLogsBuffer<TupleTwo<RunState, Long>> runStateTimeline;
    @Getter
    private final JobLogsBuffer<TupleTwo<StoppedState, Long>> stoppedStateTimeline;
    @Getter
    private final JobLogsBuffer<TupleTwo<SynchronizeState, Long>> synchronizeStateTimeline;

    /**
     * The Micrometer counters receive the same increments as the matching AtomicIntegers, and the
     * AtomicIntegers are what the int-returning getters and add methods read.
     */
    private final Counter totalSuccessCount;
    private final Counter totalFailCount;
    private final AtomicInteger successCount;
    private final AtomicInteger failCount;

    private final Counter totalHermesDataCount;
    private final Counter totalExtractDataCount;
    private final Counter totalLoadDataCount;
    private final Counter totalUpdatedDataCount;
    private final AtomicInteger hermesDataCount;
    private final AtomicInteger extractDataCount;
    private final AtomicInteger loadDataCount;
    private final AtomicInteger updatedDataCount;

    /**
     * The buffers must be assigned before resetState runs, because resetState adds to them.
     */
    public JobStateInfo(String schemeName, String jobId) {
        runStateTimeline = new JobLogsBuffer<>(16);
        stoppedStateTimeline = new JobLogsBuffer<>(8);
        synchronizeStateTimeline = new JobLogsBuffer<>(64);
        successCount = new AtomicInteger(0);
        failCount = new AtomicInteger(0);
        totalHermesDataCount = MetersManager.jobStateHermesCounter(schemeName);
        totalSuccessCount = MetersManager.jobStateSuccessCounter(schemeName);
        totalFailCount = MetersManager.jobStateFailCounter(schemeName);
        totalExtractDataCount = MetersManager.jobStateExtractCounter(schemeName);
        totalLoadDataCount = MetersManager.jobStateLoadCounter(schemeName);
        totalUpdatedDataCount = MetersManager.jobStateUpdatedCounter(schemeName);
        hermesDataCount = new AtomicInteger(0);
        extractDataCount = new AtomicInteger(0);
        loadDataCount = new AtomicInteger(0);
        updatedDataCount = new AtomicInteger(0);
        resetState();
    }

    /**
     * 初始化运行状态
     */
    public void resetState() {
        // Unlike the setters, resetState appends an entry to all three timelines even when a state
        // already holds that value. It sets only the three states; the success, failure and data
        // counts keep their values.
        runState = RunState.NotStarted;
        stoppedState = StoppedState.Unknown;
        synchronizeState = SynchronizeState.NotStarted;
        runStateTimeline.add(TupleTwo.creat(runState, System.currentTimeMillis()));
        stoppedStateTimeline.add(TupleTwo.creat(stoppedState, System.currentTimeMillis()));
        synchronizeStateTimeline.add(TupleTwo.creat(synchronizeState, System.currentTimeMillis()));
    }

    public void setRunState(RunState runState) {
        Assert.notNull(runState, "runState 不能为 null");
        // Repeating the current state adds no timeline entry but still assigns the field. For
        // example, calling setRunState(Synchronizing) twice in a row records one entry.
        if (!Objects.equals(runState, this.runState)) {
            //状态改变才记录时间
            runStateTimeline.add(TupleTwo.creat(runState, System.currentTimeMillis()));
        }
        this.runState = runState;
    }

    /**
     * Spring's Assert.notNull throws IllegalArgumentException on null, so a null state is neither
     * recorded nor assigned; the same holds in setSynchronizeState.
     */
    public void setStoppedState(StoppedState stoppedState) {
        Assert.notNull(stoppedState, "stoppedState 不能为 null");
        if (!Objects.equals(stoppedState, this.stoppedState)) {
            //状态改变才记录时间
            stoppedStateTimeline.add(TupleTwo.creat(stoppedState, System.currentTimeMillis()));
        }
        this.stoppedState = stoppedState;
    }

    public void setSynchronizeState(SynchronizeState synchronizeState) {
        Assert.notNull(synchronizeState, "synchronizeState 不能为 null");
        if (!Objects.equals(synchronizeState, this.synchronizeState)) {
            //状态改变才记录时间
            synchronizeStateTimeline.add(TupleTwo.creat(synchronizeState, System.currentTimeMillis()));
        }
        this.synchronizeState = synchronizeState;
    }

    /**
     * Each call adds one to both the meter and the local count and returns the local count after
     * the increment, for example 3 when two successes were already counted.
     */
    public int addSuccessCount() {
        totalSuccessCount.increment();
        return successCount.incrementAndGet();
    }

    public int addFailCount() {
        totalFailCount.increment();
        return failCount.incrementAndGet();
    }

    public int getSuccessCount() {
        return successCount.get();
    }

    public int getFailCount() {
        return failCount.get();
    }

    public int getHermesDataCount() {
        return hermesDataCount.get();
    }

    public int getExtractDataCount() {
        return extractDataCount.get();
    }

    public int getLoadDataCount() {
        return loadDataCount.get();
    }

    public int getUpdatedDataCount() {
        return updatedDataCount.get();
    }

    /**
     * A count of zero or less changes nothing and returns the current value. Otherwise both totals
     * grow by count, so with 10 already recorded, a count of 5 returns 15. The other three add
     * methods follow the same rule.
     */
    public int addHermesDataCount(int count) {
        if (count <= 0) {
            return getHermesDataCount();
        }
        totalHermesDataCount.increment(count);
        return hermesDataCount.addAndGet(count);
    }

    public int addExtractDataCount(int count) {
        if (count <= 0) {
            return getExtractDataCount();
        }
        totalExtractDataCount.increment(count);
        return extractDataCount.addAndGet(count);
    }

    public int addLoadDataCount(int count) {
        if (count <= 0) {
            return getLoadDataCount();
        }
        totalLoadDataCount.increment(count);
        return loadDataCount.addAndGet(count);
    }

    public int addUpdatedDataCount(int count) {
        if (count <= 0) {
            return getUpdatedDataCount();
        }
        totalUpdatedDataCount.increment(count);
        return updatedDataCount.addAndGet(count);
    }

    /**
     * Meters are removed by their ids. The six Counter fields still hold their references
     * afterwards, and the local AtomicInteger counts are left as they are.
     */
    public void removeMetrics() {
        MetersManager.remove(totalHermesDataCount.getId());
        MetersManager.remove(totalSuccessCount.getId());
        MetersManager.remove(totalFailCount.getId());
        MetersManager.remove(totalExtractDataCount.getId());
        MetersManager.remove(totalLoadDataCount.getId());
        MetersManager.remove(totalUpdatedDataCount.getId());
    }

}
