/*
 * Defines the metric names and tags for ETL job, thread pool and JDBC pool monitoring, and offers
 * static factories that build Micrometer gauges and counters and register them on one shared
 * registry. Gauges compute their value on each read from the object they were given: a job map, an
 * executor or a Hikari pool bean. Counters are returned for callers to increment. The registry
 * defaults to Micrometer's global composite registry and can be replaced with initMeterRegistry,
 * which has to happen before the factories are called for their meters to land in the replacement.
 */
package com.garneno.wotu.etl.core;

import com.garneno.wotu.etl.core.job.AbstractJob;
import com.garneno.wotu.etl.core.job.RunState;
import com.zaxxer.hikari.HikariPoolMXBean;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.composite.CompositeMeterRegistry;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class MetersManager {

    private static final Logger log = LoggerFactory.getLogger(MetersManager.class);


    /**
     * summary.scheme.job.xxx
     * 同步任务的汇总
     */
    private static final String Summary_Job = "summary.scheme.job.";

    /**
     * summary.scheme.job.current.not.started
     * 当前未启动的同步方案（单位）
     */
    public static final String Summary_Job_Current_NotStarted = "summary.scheme.job.current.not.started";


    /**
     * summary.scheme.job.current.running
     * 当前正在运行的同步方案（单位）
     */
    public static final String Summary_Job_Current_Running = "summary.scheme.job.current.running";

    /**
     * summary.scheme.job.current.stopped
     * 当前已经停止的同步方案（单位）
     */
    public static final String Summary_Job_Current_Stopped = "summary.scheme.job.current.stopped";


    /**
     * summary.scheme.job.current.has.error
     * 当前存在异常的同步方案（单位）
     */
    public static final String Summary_Job_Current_HasError = "summary.scheme.job.current.has.error";


    /**
     * summary.scheme.job.history.successful
     * 执行成功的同步任务总数
     */
    public static final String Summary_Job_History_Successful = "summary.scheme.job.history.successful";


    /**
     * summary.scheme.job.history.failure
     * 执行失败的同步任务总数
     */
    public static final String Summary_Job_History_Failure = "summary.scheme.job.history.failure";


    /**
     * summary.scheme.job.history.interrupted
     * 中断的同步任务总数
     */
    public static final String Summary_Job_History_Interrupted = "summary.scheme.job.history.interrupted";


    /**
     * scheme.job.xxx
     * 同步任务执行细节
     */
    private static final String Scheme_Job = "scheme.job.";

    /**
     * scheme.job.hermes
     * 所有方案增量数据总量
     */
    public static final String Scheme_Job_Hermes = "scheme.job.hermes";

    /**
     * scheme.job.success
     * 同步任务同步数据成功总次数
     */
    public static final String Scheme_Job_Success = "scheme.job.success";

    /**
     * scheme.job.fail
     * 同步任务同步数据失败总次数
     */
    public static final String Scheme_Job_Fail = "scheme.job.fail";

    /**
     * scheme.job.extract
     * 同步任务提取数据总量
     */
    public static final String Scheme_Job_Extract = "scheme.job.extract";

    /**
     * scheme.job.load
     * 同步任更新数据总量
     */
    public static final String Scheme_Job_Load = "scheme.job.load";

    /**
     * scheme.job.updated
     * 同步任务更新变化数据总量
     */
    public static final String Scheme_Job_Updated = "scheme.job.updated";

    /**
     * Tag key added to each per-scheme counter, so every scheme gets its own time series under the
     * same metric name.
     */
    public static final String Tag_Scheme_Job_SchemeName = "schemeName";

    /**
     * Tag key for a job id.
     */
    public static final String Tag_Scheme_Job_JobId = "jobId";


    /**
     * thread.pool.xxx
     * 实时监控线程池状态
     */
    private static final String Thread_Pool = "thread.pool.";

    /**
     * These gauge names are shared by every pool; the type and name tags are what keep one pool's
     * series apart from another's.
     */
    public static final String Thread_Pool_CoreSize = "thread.pool.core.size";

    public static final String Thread_Pool_LargestSize = "thread.pool.largest.size";

    public static final String Thread_Pool_MaxSize = "thread.pool.max.size";

    public static final String Thread_Pool_ActiveSize = "thread.pool.active.size";

    public static final String Thread_Pool_ThreadCount = "thread.pool.thread.count";

    public static final String Thread_Pool_QueueSize = "thread.pool.queue.size";


    /**
     * Tag key for the pool category; together with the name tag it identifies one executor.
     */
    public static final String Tag_Thread_Pool_Type = "type";

    public static final String Tag_Thread_Pool_Name = "name";

    /**
     * jdbc.datasource.xxx
     * 实时监控jdbc连接池
     */
    private static final String Jdbc_Datasource = "jdbc.datasource.";

    /**
     * These gauge names are shared by every JDBC pool and told apart only by the name tag.
     */
    public static final String Jdbc_Datasource_IdleConnections = "jdbc.datasource.idle.connections";

    public static final String Jdbc_Datasource_ActiveConnections = "jdbc.datasource.active.connections";

    public static final String Jdbc_Datasource_TotalConnections = "jdbc.datasource.total.connections";

    public static final String Jdbc_Datasource_ThreadsAwaitingConnection = "jdbc.datasource.threads.awaiting.connection";

    /**
     * Same tag key as Tag_Thread_Pool_Name; the two meter families differ only by metric name.
     */
    public static final String Tag_Jdbc_Datasource_Name = "name";


    /**
     * 实时监控kafka连接池
     */
    public static final String Kafka_Datasource = "";


    /**
     * 实时监控RabbitMQ连接池
     */
    public static final String RabbitMQ_Datasource = "";


    /**
     * 实时监控服务数据源连接池
     */
    public static final String Service_Datasource = "";


    /**
     * Every factory below registers on whatever registry this field holds at the moment of the
     * call; meters created before a swap stay in the old registry.
     */
    private static CompositeMeterRegistry Meter_Registry = Metrics.globalRegistry;


    /**
     * Rejects null so the factories never register on a missing registry.
     */
    public static void initMeterRegistry(CompositeMeterRegistry meterRegistry) {
        Assert.notNull(meterRegistry, "meterRegistry 不能为 null");
        Meter_Registry = meterRegistry;
    }


    /**
     * Removes from the current registry only and returns null when no meter with that id is there,
     * for example one registered before initMeterRegistry swapped the registry.
     */
    public static Meter remove(Meter.Id id) {
        return Meter_Registry.remove(id);
    }


    /**
     * 当前未启动的同步任务
     */
    public static Gauge jobCurrentNotStarted(Map<String, AbstractJob<?>> jobMap) {
        // The lambda ignores its argument and streams the captured jobMap on every read, so later
        // additions and removals are reflected; the number of jobs whose run state equals
        // NotStarted becomes the gauge value.
        return Gauge.builder(Summary_Job_Current_NotStarted, jobMap, (value) -> {
                    return jobMap.values().stream().filter((job) -> {
                        RunState runState = job.getContext().getJobStateInfo().getRunState();
                        return Objects.equals(runState, RunState.NotStarted);
                    }).count();
                })
                .description("当前未启动的同步任务")
                .register(Meter_Registry);
    }

    /**
     * 当前正在运行的同步任务
     */
    public static Gauge jobCurrentRunning(Map<String, AbstractJob<?>> jobMap) {
        // Counts through isRunning rather than the RunState field that the other job gauges
        // compare.
        return Gauge.builder(Summary_Job_Current_Running, jobMap, (value) -> {
                    return jobMap.values().stream().filter((job) -> {
                        return job.isRunning();
                    }).count();
                })
                .description("当前正在运行的同步任务")
                .register(Meter_Registry);
    }

    /**
     * 当前已经停止的同步任务
     */
    public static Gauge jobCurrentStopped(Map<String, AbstractJob<?>> jobMap) {
        // Counts jobs whose run state equals Stopped, recomputed from the whole map on each read.
        return Gauge.builder(Summary_Job_Current_Stopped, jobMap, (value) -> {
                    return jobMap.values().stream().filter((job) -> {
                        RunState runState = job.getContext().getJobStateInfo().getRunState();
                        return Objects.equals(runState, RunState.Stopped);
                    }).count();
                })
                .description("当前已经停止了的同步任务")
                .register(Meter_Registry);
    }


    /**
     * 当前存在异常的同步任务
     */
    public static Gauge jobCurrentHasError(Map<String, AbstractJob<?>> jobMap) {
        return Gauge.builder(Summary_Job_Current_HasError, jobMap, (value) -> {
                    return jobMap.values().stream().filter((job) -> {
                        // A job counts as having errors when its error log's last index is 0 or
                        // more; a negative index means it is not counted.
                        long lastIndex = job.getContext().getJobLogger().getErrors().getLastIndex();
                        return lastIndex >= 0 ? true : false;
                    }).count();
                })
                .description("当前存在异常的同步任务")
                .register(Meter_Registry);
    }


    /**
     * 中断的同步任务总数
     */
    public static Counter jobHistoryInterrupted() {
        // Micrometer returns the already registered counter when name and tags match, so repeated
        // calls share one running total instead of starting a new one at zero.
        return Counter.builder(Summary_Job_History_Interrupted)
                .description("中断的同步任务总数")
                .register(Meter_Registry);
    }


    /**
     * 执行成功的同步任务总数
     */
    public static Counter jobHistorySuccessful() {
        // Same reuse rule: every caller gets the single successful-jobs counter.
        return Counter.builder(Summary_Job_History_Successful)
                .description("执行成功的同步任务总数")
                .register(Meter_Registry);
    }


    /**
     * 执行失败的同步任务总数
     */
    public static Counter jobHistoryFailure() {
        // Same reuse rule: every caller gets the single failed-jobs counter.
        return Counter.builder(Summary_Job_History_Failure)
                .description("执行失败的同步任务总数")
                .register(Meter_Registry);
    }


    /**
     * Each distinct schemeName yields a separate counter under the same metric name; calling again
     * with the same schemeName returns the existing counter.
     */
    public static Counter jobStateHermesCounter(String schemeName) {
        return Counter.builder(Scheme_Job_Hermes)
                .tag(Tag_Scheme_Job_SchemeName, schemeName)
                .description("hermes增量数据总量")
                .register(Meter_Registry);
    }

    /**
     * Per-scheme counter of successful sync runs, shared by all callers that pass the same
     * schemeName.
     */
    public static Counter jobStateSuccessCounter(String schemeName) {
        return Counter.builder(Scheme_Job_Success)
                .tag(Tag_Scheme_Job_SchemeName, schemeName)
                .description("同步任务同步数据成功总次数")
                .register(Meter_Registry);
    }

    /**
     * Per-scheme counter of failed sync runs, shared by all callers that pass the same schemeName.
     */
    public static Counter jobStateFailCounter(String schemeName) {
        return Counter.builder(Scheme_Job_Fail)
                .tag(Tag_Scheme_Job_SchemeName, schemeName)
                .description("同步任务同步数据失败总次数")
                .register(Meter_Registry);
    }

    /**
     * Per-scheme counter of extracted records; callers increment it by the batch size they read.
     */
    public static Counter jobStateExtractCounter(String schemeName) {
        return Counter.builder(Scheme_Job_Extract)
                .tag(Tag_Scheme_Job_SchemeName, schemeName)
                .description("同步任务提取数据总量")
                .register(Meter_Registry);
    }

    /**
     * Per-scheme counter of loaded records, kept apart from the extract and updated counters so
     * the three can be compared.
     */
    public static Counter jobStateLoadCounter(String schemeName) {
        return Counter.builder(Scheme_Job_Load)
                .tag(Tag_Scheme_Job_SchemeName, schemeName)
                .description("同步任更新数据总量")
                .register(Meter_Registry);
    }

    /**
     * Per-scheme counter of records whose data changed, separate from the load total.
     */
    public static Counter jobStateUpdatedCounter(String schemeName) {
        return Counter.builder(Scheme_Job_Updated)
                .tag(Tag_Scheme_Job_SchemeName, schemeName)
                .description("同步任更新变化数据总量")
                .register(Meter_Registry);
    }


    public static Gauge threadPoolCoreSize(String type, String name, ThreadPoolExecutor threadPoolExecutor) {
        // If a gauge with the same name and tags already exists, Micrometer returns it unchanged
        // and it keeps reading the first executor, so each pool needs a unique type and name pair.
        return Gauge.builder(Thread_Pool_CoreSize, threadPoolExecutor, (value) -> {
                    return threadPoolExecutor.getCorePoolSize();
                })
                .tag(Tag_Thread_Pool_Type, type)
                .tag(Tag_Thread_Pool_Name, name)
                .description("核心线程数")
                .register(Meter_Registry);
    }

    public static Gauge threadPoolLargestSize(String type, String name, ThreadPoolExecutor threadPoolExecutor) {
        // Reports the largest number of threads ever present at once, so it never decreases while
        // the executor lives.
        return Gauge.builder(Thread_Pool_LargestSize, threadPoolExecutor, (value) -> {
                    return threadPoolExecutor.getLargestPoolSize();
                })
                .tag(Tag_Thread_Pool_Type, type)
                .tag(Tag_Thread_Pool_Name, name)
                .description("历史峰值线程数")
                .register(Meter_Registry);
    }

    public static Gauge threadPoolMaxSize(String type, String name, ThreadPoolExecutor threadPoolExecutor) {
        // Reports the configured upper bound on threads, which changes only if the executor is
        // reconfigured.
        return Gauge.builder(Thread_Pool_MaxSize, threadPoolExecutor, (value) -> {
                    return threadPoolExecutor.getMaximumPoolSize();
                })
                .tag(Tag_Thread_Pool_Type, type)
                .tag(Tag_Thread_Pool_Name, name)
                .description("最大线程数(线程池线程容量)")
                .register(Meter_Registry);
    }

    public static Gauge threadPoolActiveSize(String type, String name, ThreadPoolExecutor threadPoolExecutor) {
        // The executor's active count is an approximate number of threads currently running tasks.
        return Gauge.builder(Thread_Pool_ActiveSize, threadPoolExecutor, (value) -> {
                    return threadPoolExecutor.getActiveCount();
                })
                .tag(Tag_Thread_Pool_Type, type)
                .tag(Tag_Thread_Pool_Name, name)
                .description("当前活跃线程数")
                .register(Meter_Registry);
    }


    public static Gauge threadPoolThreadCount(String type, String name, ThreadPoolExecutor threadPoolExecutor) {
        return Gauge.builder(Thread_Pool_ThreadCount, threadPoolExecutor, (value) -> {
                    // Pool size includes idle threads kept alive, so it can exceed the active
                    // count.
                    return threadPoolExecutor.getPoolSize();
                })
                .tag(Tag_Thread_Pool_Type, type)
                .tag(Tag_Thread_Pool_Name, name)
                .description("当前线程池中运行的线程总数(包括核心线程和非核心线程)")
                .register(Meter_Registry);
    }

    public static Gauge threadPoolQueueSize(String type, String name, ThreadPoolExecutor threadPoolExecutor) {
        return Gauge.builder(Thread_Pool_QueueSize, threadPoolExecutor, (value) -> {
                    // Size of the work queue at read time: tasks submitted but not yet taken by a
                    // thread.
                    return threadPoolExecutor.getQueue().size();
                })
                .tag(Tag_Thread_Pool_Type, type)
                .tag(Tag_Thread_Pool_Name, name)
                .description("当前任务队列中积压任务的总数")
                .register(Meter_Registry);
    }


    public static Gauge jdbcDatasourceIdleConnections(String name, HikariPoolMXBean hikariPoolMXBean) {
        // Values are read from the Hikari pool bean on each poll, so the gauge follows the live
        // pool rather than a snapshot.
        return Gauge.builder(Jdbc_Datasource_IdleConnections, hikariPoolMXBean, (value) -> {
                    return hikariPoolMXBean.getIdleConnections();
                })
                .tag(Tag_Jdbc_Datasource_Name, name)
                .description("当前空闲连接的数目")
                .register(Meter_Registry);
    }

    public static Gauge jdbcDatasourceActiveConnections(String name, HikariPoolMXBean hikariPoolMXBean) {
        // Connections currently borrowed by callers and not yet returned to the pool.
        return Gauge.builder(Jdbc_Datasource_ActiveConnections, hikariPoolMXBean, (value) -> {
                    return hikariPoolMXBean.getActiveConnections();
                })
                .tag(Tag_Jdbc_Datasource_Name, name)
                .description("当前活动的连接数")
                .register(Meter_Registry);
    }

    public static Gauge jdbcDatasourceTotalConnections(String name, HikariPoolMXBean hikariPoolMXBean) {
        // Covers both idle and in-use connections held by the pool.
        return Gauge.builder(Jdbc_Datasource_TotalConnections, hikariPoolMXBean, (value) -> {
                    return hikariPoolMXBean.getTotalConnections();
                })
                .tag(Tag_Jdbc_Datasource_Name, name)
                .description("获取池中当前连接的总数")
                .register(Meter_Registry);
    }


    public static Gauge jdbcDatasourceThreadsAwaitingConnection(String name, HikariPoolMXBean hikariPoolMXBean) {
        // A non-zero value means callers are blocked waiting for a connection because all of the
        // pool's connections are in use.
        return Gauge.builder(Jdbc_Datasource_ThreadsAwaitingConnection, hikariPoolMXBean, (value) -> {
                    return hikariPoolMXBean.getThreadsAwaitingConnection();
                })
                .tag(Tag_Jdbc_Datasource_Name, name)
                .description("等待池连接的线程数")
                .register(Meter_Registry);
    }


}
