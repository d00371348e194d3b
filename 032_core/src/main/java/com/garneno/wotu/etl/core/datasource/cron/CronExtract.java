/*
 * Runs a user trigger function on a cron schedule and passes each batch of rows it returns to the
 * job's load callback, tagged as a full extract. Starting the extract only registers a one-second
 * polling task on a scheduler thread shared by every instance; each tick compares the clock with a
 * stored next-run time, fires once that time has passed, then computes the following one.
 * Exceptions are stored and logged instead of ending the polling, and stop cancels it.
 */
package com.garneno.wotu.etl.core.datasource.cron;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.etl.core.datasource.jdbc.ExtractType;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class CronExtract extends AbstractExtract<CronExtractDsl> {

    /**
     * Static, so all CronExtract instances share this one thread and their ticks run one after
     * another.
     */
    public final static ScheduledExecutorService Daemon_Executor = Executors.newSingleThreadScheduledExecutor();

    private volatile boolean lock = false;

    Throwable exception = null;
    private Long lastRunTime;
    private Long nextRunTime;
    private ScheduledFuture<?> scheduledFuture;


    public CronExtract(CronExtractDsl dsl, JobContext<CronExtractDsl> context) {
        super(dsl, context);
        // Fails at construction when no trigger function is set or CronExpressionUtil rejects the
        // cron string.
        if (extractConfig.onTriggerFunc == null)
            throw new RuntimeException("没有为 CronExtract.onTriggerFunc 不能为空");
        if (CronExpressionUtil.isValidExpression(dsl.getCron()) == false)
            throw new RuntimeException("非法的 cron 表达式:" + dsl.getCron());
    }

    public synchronized void stop(){
        if(scheduledFuture==null)return ;
        // cancel(true) may interrupt a running tick; nextRunTime is kept, so a later extract call
        // skips the start-up tick and checks the old due time at once.
        scheduledFuture.cancel(true);
        scheduledFuture = null;//等待系统资源回收
    }


    /**
     * 启动 cron 调度
     *
     * @param loadDataFuc      回调
     * @param syncEndCallback  调度启动后的回调
     */
    @Override
    public void extract(BiConsumer<LoadData, Map<String, Object>> loadDataFuc, Consumer<Throwable> syncEndCallback) {
        // doExtract only schedules the polling, so the end callback runs right after scheduling,
        // before any trigger run, and gets null unless scheduling failed or an earlier tick
        // already stored an exception.
        try {
            doExtract(loadDataFuc);
        } catch (Exception e) {
            this.exception = e;
        } finally {
            syncEndCallback.accept(exception);
        }
    }

    void doExtract(BiConsumer<LoadData, Map<String, Object>> loadDataFuc) {
        scheduledFuture = Daemon_Executor.scheduleWithFixedDelay(() -> {
            // Skips this tick while an earlier body still holds the flag; the outer finally clears
            // it.
            if (lock) return;
            lock = true;
            try {
                // The first tick only computes and logs the first run time and returns, so no
                // trigger runs on that tick.
                if (getNextRunTime() == null) {
                    Date date= CronExpressionUtil.getNextTime(getExtractConfig().getCron());
                    setNextRunTime(date.getTime());

                    getContext().getJobLogger().info("[CronExtract] 已启动. cron:{}. 执行时间:{}",getExtractConfig().getCron() ,YvanUtil.getDateString(date));
                    return;
                }

                long now = System.currentTimeMillis();

                // Example: with nextRunTime 60000, a tick at 59500 does nothing and the next one,
                // near 60500, fires, so a run can start up to about a second plus the tick's own
                // time after it is due.
                if (getNextRunTime() != null && now >= getNextRunTime()){
                    try {
                        getContext().getJobLogger().info("[CronExtract] 开始执行");
                       List<Map<String, Object>> ret = extractConfig.onTriggerFunc.apply(getContext());
                       if(ret!=null) {

                           // Null rows are dropped; a null list skips loading but the schedule
                           // still advances.
                           ret = ret.stream().filter(Objects::nonNull).collect(Collectors.toList());
                           LoadData loadData = new LoadData(ret);
                           Map<String, Object> postMap = new HashMap<>();
                           // Tags the batch with key "ExtractType" and value "full".
                           postMap.put(ExtractType.class.getSimpleName(), ExtractType.full.name());
                           loadDataFuc.accept(loadData, postMap);
                       }
                    } catch (Exception e) {
                        exception = e;
                        getContext().getJobLogger().error("[CronExtract] 调度时发生异常", e);
                    } finally {
                        // Runs after success or failure alike, so one failing trigger does not
                        // stop later runs.
                        Date date= CronExpressionUtil.getNextTime(getExtractConfig().getCron());
                        setNextRunTime(date.getTime());
                        getContext().getJobLogger().info("[CronExtract] 下次执行:"+YvanUtil.getDateString(date));
                    }
                }
            } catch (Exception e) {
                this.exception = e;
            } finally {
                lock = false;
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public Long getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(Long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public Long getNextRunTime() {
        return nextRunTime;
    }

    public void setNextRunTime(Long nextRunTime) {
        this.nextRunTime = nextRunTime;
    }
}
