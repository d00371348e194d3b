/*
 * Reads rows from a named JDBC datasource and passes them to a loadDataFuc callback, along with a
 * context map that names the extract type. extract either runs one extraction right away or, when
 * cron is enabled, starts a polling task that runs extractions at cron times. One extraction
 * builds the SQL (which a per-key override from ZookeeperService.ENV_MAP may replace). It then
 * either streams rows in batches through BatchDataReaderCallback or loads them all at once, and
 * marks the job's synchronize state End. syncEndCallback is called exactly once per extract call.
 * In cron mode that call happens as soon as the task is scheduled, not after any run.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.ZookeeperService;
import com.garneno.wotu.etl.core.datasource.cron.CronExpressionUtil;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.job.SynchronizeState;
import com.garneno.wotu.etl.core.model.SqlConfig;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;
import com.garneno.wotu.etl.core.utils.SqlUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.logging.log4j.util.Strings;

public class JdbcExtract extends AbstractExtract<JdbcExtractDsl> {

    /**
     * Batch and fetch size used when the configured fetch size is zero or less.
     */
    public final int Per_Extract_Count = 200;

    /**
     * Static and single-threaded, so the cron tasks of every JdbcExtract instance share one thread
     * and run one after another.
     */
    public static final ScheduledExecutorService Daemon_Executor = Executors.newSingleThreadScheduledExecutor();

    //cron是否执行，true为执行
    private volatile boolean lock = false;
    /**
     * Stores the last exception caught inside the cron task. extract reports through its own local
     * variable of the same name, not through this field.
     */
    Throwable exception = null;

    private Long lastRunTime;
    /**
     * Epoch milliseconds of the next cron run. It stays null until the first tick of the scheduled
     * task computes it.
     */
    private Long nextRunTime;

    /**
     * Handle of the current cron task. It is cancelled before a new task is scheduled and when the
     * job is interrupted.
     */
    private ScheduledFuture<?> scheduledFuture;

    private final JdbcDataSource jdbcDataSource;

    public JdbcExtract(JdbcExtractDsl dsl, JobContext<JdbcExtractDsl> context) {
        super(dsl, context);
        this.jdbcDataSource = DatasourceManager.INSTANCE.getDatasource(getExtractConfig().getDataSource());
    }

    //jdbc抽取
    @Override
    //loadDataFuc完成提交数据，syncEndCallback同步完成的回调函数
    public void extract(BiConsumer<LoadData, Map<String, Object>> loadDataFuc, Consumer<Throwable> syncEndCallback) {
        Throwable exception = null;
        try {
            JdbcExtractDsl congfig = getExtractConfig();
            //配置定时器的方案处理
            if (congfig.getEnableCron() != null && congfig.getEnableCron()) {
                // An invalid expression throws, the catch below records it, and syncEndCallback
                // receives it. No task is scheduled.
                if (!CronExpressionUtil.isValidExpression(congfig.getCron()))
                    throw new RuntimeException("方案： "+congfig.getKey()+" 表达式不正确："+congfig.getCron());

                // doTimeTask returns as soon as the task is scheduled, so syncEndCallback gets
                // null at once while runs go on in the background.
                this.doTimeTask(loadDataFuc);
            } else {
               this.doExtract(loadDataFuc);
            }

        } catch (Exception e) {
            exception = e;
        } finally {
            syncEndCallback.accept(exception);
        }
    }

    /**
     * Polls every 1000 ms with a fixed delay, starting at once. The first tick only computes
     * nextRunTime. Later ticks do nothing until the current time reaches it, then run and compute
     * the next time. For example, a cron for 02:00 started at 01:30 sets nextRunTime to 02:00.
     * Ticks return early until 02:00, the first tick at or after 02:00 runs, and its finally block
     * sets the following occurrence.
     */
    void doTimeTask(BiConsumer<LoadData, Map<String, Object>> loadDataFuc) {

        //定时调用任务
        if (this.scheduledFuture != null)
            this.scheduledFuture.cancel(false);
        this.scheduledFuture = Daemon_Executor.scheduleWithFixedDelay(() -> {
            // An interrupted job cancels its own scheduled task from inside the task.
            if (isInterrupted() && this.scheduledFuture != null) {
                this.scheduledFuture.cancel(false);
                return;
            }
            // Ticks return while a run holds the flag. The outer finally clears it on every path,
            // early returns included.
            if (this.lock)
                return;
            this.lock = true;

            try {
                //生成下次运行时间
                if (getNextRunTime() == null) {

                    Date date = CronExpressionUtil.getNextTime(((JdbcExtractDsl) getExtractConfig()).getCron());
                    setNextRunTime(date.getTime());
                    getContext().getJobLogger().info("[CronExtract] 已启动. cron:{}. 执行时间:{}",
                            ((JdbcExtractDsl) getExtractConfig()).getCron(), YvanUtil.getDateString(date));
                    return;
                }
                //下次执行时间
                long now = System.currentTimeMillis();
                if (getNextRunTime() == null || now < getNextRunTime())
                    return;

                //执行业务
                try {
                    getContext().getJobLogger().info("[CronExtract] 开始执行");

                    // When disEnableExtract is set, no query runs. Instead, a one-element marker
                    // LoadData is sent with type cronDeleteUseSelfDefineSql, and whatever handles
                    // loadDataFuc decides what to do with it.
                    if ((((JdbcExtractDsl) getExtractConfig()).disEnableExtract != null && ((JdbcExtractDsl) getExtractConfig()).disEnableExtract)) {
                        getContext().getJobLogger().info("[CronExtract] 执行定时非数据抽取的操作");
                        LoadData loadData = new LoadData(Arrays.asList("softDelte"));
                        //上下文参数
                        Map<String, Object> postMap = new HashMap<>();
                        postMap.put("ExtractType", ExtractType.cronDeleteUseSelfDefineSql.name()); //数据抽取的类型
                        loadDataFuc.accept(loadData, postMap);
                    } else {

                        getContext().getJobLogger().info("[CronExtract] 执行定时全量数据抽取的操作");
                        this.doExtract(loadDataFuc);
                    }

                } catch (Exception e) {
                    // The failure is logged and stored, and the finally below still computes the
                    // next run time, so later runs stay scheduled.
                    exception = e;
                    getContext().getJobLogger().error("[CronExtract] 调度时发生异常", e);
                } finally {
                    //生成下次运行时间
                    Date date = CronExpressionUtil.getNextTime(((JdbcExtractDsl) getExtractConfig()).getCron());
                    setNextRunTime(date.getTime());
                    getContext().getJobLogger().info("[CronExtract] 下次执行:" + YvanUtil.getDateString(date));
                }

            } catch (Exception e) {
                exception = e;
                return;
            } finally {
                this.lock = false;
            }

        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * An empty SQL only logs and loads nothing. In every branch the synchronize state is set to
     * End only after all data has been passed to loadDataFuc.
     */
    void doExtract(BiConsumer<LoadData, Map<String, Object>> loadDataFuc) {

        JdbcExtractDsl extractConfig = getExtractConfig();
        String sql = getSql();
        //jdbc抽取
        if (Strings.isEmpty(sql)) {
            jobLogger.info("[JdbcExtract] CursorMode=[{}] -> Sql为空取消提取数据", extractConfig.isCursorMode());
        } else {
            if (extractConfig.isCursorMode()) {
                // A configured fetch size of zero or less falls back to 200; the same number is
                // used as the batch size.
                int perCount = extractConfig.getFetchSize() <= 0 ? Per_Extract_Count : extractConfig.getFetchSize();
                jobLogger.info("[JdbcExtract] CursorMode=[{}] CursorPerCount=[{}] -> 开始使用游标读取数据", extractConfig.isCursorMode(), perCount);
                // For each batch, this raises the logger's batch number, adds the batch size to
                // the job's extracted count, logs the cumulative row position and delivers the
                // batch with type full.
                useCursorExtract(sql, perCount, (batchData) -> {
                    jobLogger.addBatchNo();
                    LoadData loadData = new LoadData(batchData.getRowDataList());

                    // 添加总读取到的数据计数
                    getContext().getJobStateInfo().addExtractDataCount(loadData.getSize());
                    jobLogger.info(
                            "[JdbcExtract] CursorMode=[{}] CursorPerCount=[{}] -> 当前批次读取数据量: {} | 当前游标位置: {}",
                            extractConfig.isCursorMode(), perCount, loadData.getSize(), batchData.getRowCount()
                    );

                    //上下文参数
                    Map<String, Object> postMap = new HashMap<>();
                    postMap.put("ExtractType", ExtractType.full.name()); //数据抽取的类型
                    loadDataFuc.accept(loadData, postMap);

                });
            } else {
                // Loads the whole result into one list in memory before delivering it as a single
                // LoadData.
                LoadData loadData = directExtract(sql);
                // 添加总读取到的数据计数
                getContext().getJobStateInfo().addExtractDataCount(loadData.getSize());
                jobLogger.info("[JdbcExtract] CursorMode=[{}] DataSize=[{}]", extractConfig.isCursorMode(), loadData.getSize());
                //上下文参数
                Map<String, Object> postMap = new HashMap<>();
                postMap.put("ExtractType", ExtractType.full.name()); //数据抽取的类型
                loadDataFuc.accept(loadData,postMap);

            }
        }
        // 同步状态结束
        getContext().getJobStateInfo().setSynchronizeState(SynchronizeState.End);
    }

    /**
     * Runs with no query timeout and passes fetchSize to the driver. It loops over the ResultSet
     * itself so it can check for interruption before each row. When interrupted, it returns before
     * processEnd, so a partly filled batch is never delivered. processRow(rs) is the parent
     * class's entry point, which sets up the column metadata and then calls the batching override.
     */
    protected void useCursorExtract(String sql, int fetchSize, Consumer<BatchDataReaderCallback.BatchData> consumer) {
        jdbcDataSource.execute(jdbcTemplate -> {
            jdbcTemplate.setQueryTimeout(0);
            jdbcTemplate.setFetchSize(fetchSize);
            BatchDataReaderCallback batchDataReaderCallback = new BatchDataReaderCallback(fetchSize, consumer);
            jdbcTemplate.query(sql, rs -> {
                while (rs.next()) {
                    // 判断当前任务状态, 如果被中断, 则停止拉取数据
                    if (isInterrupted()) {
                        jobLogger.info("[JdbcExtract] 中断成功!");
                        return null;
                    }
                    batchDataReaderCallback.processRow(rs);
                }
                batchDataReaderCallback.processEnd();
                return null;
            });
        });
    }

    protected LoadData directExtract(String sql) {
        List<Map<String, Object>> resultData = jdbcDataSource.queryForList(sql);
        return new LoadData(resultData);
    }

    /**
     * Builds a read SqlConfig from the SQL chosen by getDefineSql, the configured query parameters
     * and the dialect of the datasource's db type. SqlUtils.getSql then renders it with those
     * parameters, or with an empty map when none are configured.
     */
    protected String getSql() {
        JdbcExtractDsl extractConfig = getExtractConfig();
        String key=extractConfig.key;
        SqlConfig sqlConfig = new SqlConfig();
        //执行sql

        sqlConfig.setSql(getDefineSql(extractConfig.getQuery(),key));
        //查询参数
        sqlConfig.setQueryParam(extractConfig.getQueryParams());
        sqlConfig.setType("read");
        sqlConfig.setDialect(this.jdbcDataSource.getDbType().getDb());
        Map<String, Object> params = extractConfig.getQueryParams();
        if (params == null) {
            params = new HashMap<>();
        }
        //执行的sql
        String sql = SqlUtils.getSql(sqlConfig, params);
        return sql;
    }

    /**
     * Looks up an override in ZookeeperService.ENV_MAP by the extract key. A blank override keeps
     * the original SQL. An override without the marker "全量" is used as written. With the marker,
     * the marker is removed and "执行Table" is replaced by a table name taken from the original SQL.
     * That name is the first token after the first whole-word lowercase "from" and before "where".
     * For example, the original "select * from orders o where x=1" with the override "全量delete
     * from 执行Table" gives "delete from orders".
     */
    private String getDefineSql(String sql, String key) {
        System.out.println("原始Sql : "+sql);
        String definedSql = ZookeeperService.ENV_MAP.get(key);
        if (StringUtils.isBlank(definedSql)){
            System.out.println("全量执行sql : "+sql);
            return sql;
        }

        if (!definedSql.contains("全量")){
            System.out.println("全量执行sql : "+definedSql);
            return definedSql;
        }

        definedSql = definedSql.replace("全量","");
        // This needs a lowercase "from" in the original SQL; without one the split yields a single
        // element and index 1 throws.
        sql = sql.split("\\bfrom\\b", 2)[1];
        String tableName = sql.split("where")[0];
        tableName = tableName.trim();
        tableName = tableName.split(" ")[0];
        System.out.println("tableName is "+tableName);
        definedSql = definedSql.replace("执行Table",tableName );
        System.out.println("全量执行sql : "+definedSql);
        return definedSql;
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

    public JdbcDataSource getJdbcDataSource() {
        return jdbcDataSource;
    }
}
