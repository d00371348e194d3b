/*
 * Runs one extract-transform-load job over a schema and shares a single JobContext with every
 * stage. Each constructor builds the extract stage for one extract key and the transform and load
 * stages listed in the schema, all through their factories. start() runs only when the lock flag
 * is clear, moves the run state forward and hands the extract stage a batch handler plus onSyncEnd
 * as its end callback. The handler groups each batch's rows under SaveType names, runs the
 * transforms and passes the map to every load stage in parallel. onSyncEnd records the outcome,
 * runs the overridable callbacks and clears the lock.
 */
package com.garneno.wotu.etl.core.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.google.common.collect.Lists;
import com.garneno.wotu.SnowFlake;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.etl.core.EtlInstance;
import com.garneno.wotu.etl.core.ZookeeperService;
import com.garneno.wotu.etl.core.datasource.ExtractFactory;
import com.garneno.wotu.etl.core.datasource.LoadFactory;
import com.garneno.wotu.etl.core.datasource.TransformFactory;
import com.garneno.wotu.etl.core.datasource.jdbc.ExtractType;
import com.garneno.wotu.etl.core.datasource.jdbc.SaveType;
import com.garneno.wotu.etl.core.datasource.jdbc.TransformType;
import com.garneno.wotu.etl.core.log.IsEnableLogs;
import com.garneno.wotu.etl.core.log.JobLogger;
import com.garneno.wotu.etl.core.model.Extract;
import com.garneno.wotu.etl.core.model.Load;
import com.garneno.wotu.etl.core.model.SchemaDsl;
import com.garneno.wotu.etl.core.model.Transform;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;
import com.garneno.wotu.etl.core.schema.load.AbstractLoad;
import com.garneno.wotu.etl.core.schema.transform.AbstractTransform;
import com.garneno.wotu.etl.core.utils.ExtractException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * EC is the Extract model type shared by the extract stage and the JobContext.
 */
public class AbstractJob<EC extends Extract> {

    private final SchemaDsl schema;

    private final String extractKey;

    /**
     * Set under the monitor in start() and cleared only in onSyncEnd; volatile so the clear, made
     * outside the monitor, is seen by the next check in start().
     */
    private volatile boolean lock = false;

    public final ZookeeperService zookeeperService;

    public String[] schemaExtractKey;

    /**
     * Always returns false; the same supplier goes to the JobLogger and the JobContext.
     */
    protected final IsEnableLogs isEnableLogs = () -> false;

    /**
     * Always returns true and is only passed to the JobLogger.
     */
    protected final IsEnableLogs isPersistence = () -> true;

    private AbstractExtract<EC> extract;

    protected final JobContext<EC> context;

    /**
     * Held in schema order and never null once construction finishes; start() splits them by
     * config key for kafka_Transform batches.
     */
    private List<AbstractTransform<?>> transformJobList;

    /**
     * Every load stage receives each batch's handler map in parallel.
     */
    private List<AbstractLoad<?>> loadJobList;

    /**
     * start() and clearInterrupt() reach the extract stage through this getter, so a subclass
     * override changes which stage they use.
     */
    protected AbstractExtract<EC> getExtractJob() {
        return extract;
    }

    protected List<AbstractTransform<?>> getTransformJob() {
        return transformJobList;
    }

    /**
     * 初始化回调
     */
    protected void init() {
    }

    /**
     * 完成监听回调
     */
    protected void onCompleted() {
    }

    /**
     * 成功监听回调
     */
    protected void onSuccess() {
    }

    /**
     * 异常监听回调
     */
    protected void onFail(Throwable e) {
    }

    /**
     * 中断回调
     */
    protected void onInterrupted() {
    }

    /**
     * Claims work with mountWorker, then uses element 1 of the reply as the schema name, element 2
     * as the extract key and element 4 as the thread name. mountedService records whether the
     * claimed slot is still held, so the catch block can release it on any later failure. Every
     * failure is rethrown as an ExtractException whose message carries the schema name, or null if
     * the failure came before that name was read.
     */
    public AbstractJob(Class<ZookeeperService> zkService) throws Exception {
        String schemaName = null;
        ZookeeperService mountedService = null;
        String mountedThreadName = null;
        try {
            this.zookeeperService = ZookeeperService.getInstance("com.garneno.wotu.etl.worker.ZkService");
            String[] schemaExtractKey = zookeeperService.mountWorker();
            // A null reply means no work was handed out; the catch below turns it into an
            // ExtractException.
            if (schemaExtractKey == null) {
                throw new RuntimeException("ZK返回shcema信息 is null 继续获取下一个");
            }
            System.out.println("ZK返回shcema信息=============" + JSON.toJSONString(schemaExtractKey));
            String threadName = schemaExtractKey[4];
            // Recorded before any lookup so that any failure from here on releases the slot in the
            // catch block.
            mountedService = zookeeperService;
            mountedThreadName = threadName;
             schemaName = schemaExtractKey[1];
            String extractName = schemaExtractKey[2];
            SchemaDsl schema = EtlInstance.findSchema(schemaName);
            // A missing or disabled schema releases the slot at once and clears mountedService so
            // the catch block does not release it again. ERROR_SCHEMA counts these failures per
            // thread name: a name not yet in the map gets 1, and its next failure makes it 2.
            if (schema == null || !schema.getEnable()) {
                zookeeperService.unMountWorker(threadName);
                mountedService = null;
                if (ZookeeperService.ERROR_SCHEMA.containsKey(threadName)) {
                    int num = ZookeeperService.ERROR_SCHEMA.get(threadName) +1;
                    ZookeeperService.ERROR_SCHEMA.put(threadName,num);
                }else {
                    ZookeeperService.ERROR_SCHEMA.put(threadName,1);
                }
                throw new ExtractException("方案"+schemaName+"不存在或者未激活");
            }
            System.out.println("test抽取名   " + schemaName);
            this.schema = schema;
            this.extractKey = extractName;
            // With schema key orders and extract key src this gives orders@src, and the job id
            // becomes orders@src- followed by a new SnowFlake id, so each job instance has its own
            // id.
            String jobName = String.format("%s@%s", schema.getKey(), extractKey);
            String jobId = String.format("%s-%d", jobName, SnowFlake.SNOW_FLAKE.nextId());
            JobLogger jobLogger = new JobLogger(jobId, schema.getKey(), true, isEnableLogs, isPersistence);
            JobStateInfo jobStateInfo = new JobStateInfo(schema.getKey(), jobId);
            this.context = new JobContext<>(jobLogger, jobStateInfo, isEnableLogs, extractKey,threadName);
            // Picks the extract whose key equals extractKey; when none matches, the schema's
            // extracts are printed and construction fails.
            Extract extractDsl = YvanUtil.find(schema.getExtracts(), v -> extractKey.equals(v.getKey()));
            if (null == extractDsl) {
                System.out.println("extractKey   " + extractKey);
                System.out.println("schema.getExtracts()   " + JSONArray.toJSONString(schema.getExtracts()));
                throw new RuntimeException("cant get extractDsl by " + extractKey);
            }
            this.extract = ExtractFactory.getExtract(extractDsl, context);
            this.transformJobList = Lists.newArrayList();
            // A schema with no transforms or loads leaves an empty list rather than null, so
            // start() and clearInterrupt() can call size() and iterate without a null check.
            if (schema.getTransforms() != null && !schema.getTransforms().isEmpty()) {
                for (Transform transformDSL : schema.getTransforms()) {
                    AbstractTransform<?> load = TransformFactory.createTransform(transformDSL, context);
                    transformJobList.add(load);
                }
            }
            this.loadJobList = Lists.newArrayList();
            if (schema.getLoads() != null && !schema.getLoads().isEmpty()) {
                for (Load loadDsl : schema.getLoads()) {
                    AbstractLoad<?> load = LoadFactory.createLoad(loadDsl, context);
                    loadJobList.add(load);
                }
            }
        } catch (Exception e) {
            if (mountedService != null) {
                mountedService.unMountWorker(mountedThreadName);
            }
            // Wraps every failure, including the ExtractException thrown above, passing only the
            // message text and not the exception itself.
            throw new ExtractException("执行 AbstractJob: schemaName is "+schemaName +"  出现异常："+e.getMessage());
        }


    }

    /**
     * Uses the given schema and extract key instead of those in the mountWorker reply and takes
     * only the thread name from it. If mountWorker throws or returns null, the error is printed
     * and threadName stays the empty string.
     */
    public AbstractJob(SchemaDsl schema, String extractKey, Class<ZookeeperService> zkService) throws IllegalAccessException, InstantiationException {
        this.schema = schema;
        this.extractKey = extractKey;
        this.zookeeperService = ZookeeperService.getInstance("com.garneno.wotu.etl.worker.ZkService");
        String threadName = "";
        try {
            String[] schemaExtractKey = zookeeperService.mountWorker();
            if (schemaExtractKey == null) {
                throw new RuntimeException("ZK返回shcema信息 is null 继续获取下一个");
            }
            System.out.println("========schemaExtractKey=====" + JSON.toJSONString(schemaExtractKey));
            threadName = schemaExtractKey[4];
        } catch (Exception e) {
            System.out.println("has exception:" + e.getMessage());
        }
        String jobName = String.format("%s@%s", schema.getKey(), extractKey);
        String jobId = String.format("%s-%d", jobName, SnowFlake.SNOW_FLAKE.nextId());
        JobLogger jobLogger = new JobLogger(jobId, schema.getKey(), true, isEnableLogs, isPersistence);
        JobStateInfo jobStateInfo = new JobStateInfo(schema.getKey(), jobId);
        this.context = new JobContext<EC>(jobLogger, jobStateInfo, isEnableLogs, extractKey,threadName);
        Extract extractDsl = YvanUtil.find(schema.getExtracts(), v -> extractKey.equals(v.getKey()));
        this.extract = ExtractFactory.getExtract(extractDsl, context);
        this.transformJobList = Lists.newArrayList();
        if (schema.getTransforms() != null && !schema.getTransforms().isEmpty()) {
            for (Transform transformDSL : schema.getTransforms()) {
                AbstractTransform<?> load = TransformFactory.createTransform(transformDSL, context);
                transformJobList.add(load);
            }
        }
        this.loadJobList = Lists.newArrayList();
        if (schema.getLoads() != null && !schema.getLoads().isEmpty()) {
            for (Load loadDsl : schema.getLoads()) {
                AbstractLoad<?> load = LoadFactory.createLoad(loadDsl, context);
                loadJobList.add(load);
            }
        }
    }


    /**
     * 启动同步任务
     */
    public void start() {
        // Checking and setting the flag under the monitor means two concurrent calls cannot both
        // proceed; a call that finds it set logs and returns without running anything.
        synchronized (this) {
            if (lock) {
                context.jobLogger.info("[SchemeJob] 当前任务正在执行，跳过当前执行");
                return;
            }
            lock = true;
        }
        try {
            context.jobLogger.info("[SchemeJob] 开始执行同步任务...");
            final JobStateInfo jobStateInfo = context.getJobStateInfo();
            // Must come before the run state is set to Initializing, because clearInterrupt
            // returns early unless the state is still Stopped.
            clearInterrupt();
            jobStateInfo.resetState();
            // The end time is cleared so a run in progress does not show the previous run's end
            // time.
            context.setStartTime(System.currentTimeMillis());
            context.setEndTime(null);
            jobStateInfo.setRunState(RunState.Initializing);
            init();
            jobStateInfo.setRunState(RunState.Initialized);
            AbstractExtract<EC> extractJob = getExtractJob();
            jobStateInfo.setRunState(RunState.Synchronizing);
            List<AbstractTransform<?>> transformJobs = getTransformJob();

            jobStateInfo.setSynchronizeState(SynchronizeState.Extracting);
                // The lambda handles each batch the extract stage delivers and builds a new
                // handlerMap for it. The map links SaveType names to the rows that each load stage
                // receives.
                extractJob.extract((LoadData data, Map<String, Object> postMap) -> {
                    // A missing ExtractType gives null, which matches none of the branches below
                    // and falls through to the final operateType split.
                    String extractType = (String) postMap.get("ExtractType");
                    // String.valueOf turns a missing offSet into the string "null" rather than a
                    // null reference.
                    String offSet = String.valueOf(postMap.get("offSet"));
                    // LinkedHashMap keeps keys in the order the branches below put them.
                    Map<String, LoadData> handlerMap = new LinkedHashMap<>();
                    //转换
                    jobStateInfo.setSynchronizeState(SynchronizeState.Transform);
                    // Rows are split three ways by operateType, ignoring case: delete rows skip
                    // the transforms and go under softDelete, delete2ReplaceInto rows go through
                    // the deleteTransform stages, and every other value, null included, goes
                    // through the remaining transforms. For example, two delete rows and one
                    // insert row give softDelete with two rows and replaceInto with the output of
                    // the common chain for one row.
                    if (ExtractType.kafka_Transform.name().equalsIgnoreCase(extractType)) {
                        List<Map<String, Object>> needTransform = new ArrayList<>();
                        List<Map<String, Object>> deleteNeedSpecialTransform = new ArrayList<>();
                        List<Map<String, Object>> rowNoNeedTransform = new ArrayList<>();
                        for (Object row : data.getData()) {
                            // Each row must be a HashMap; any other Map type throws
                            // ClassCastException out of the batch handler.
                            HashMap<String, Object> rowMap = (HashMap<String, Object>) row;
                            String operateType = (String) rowMap.get("operateType");
                            if (SaveType.delete.name().equalsIgnoreCase(operateType)) {
                                rowNoNeedTransform.add(rowMap);
                            } else if (SaveType.delete2ReplaceInto.name().equalsIgnoreCase(operateType)) {
                                deleteNeedSpecialTransform.add(rowMap);
                            } else {
                                needTransform.add(rowMap);
                            }
                        }
                        LoadData needTransformLoadDatas = new LoadData(needTransform);
                        LoadData noNeedTransformLoadDatas = new LoadData(rowNoNeedTransform);
                        LoadData deleteNeedSpecialTransformLoadDatas = new LoadData(deleteNeedSpecialTransform);
                        if (rowNoNeedTransform.size() > 0) {
                            handlerMap.put(SaveType.softDelete.name(), noNeedTransformLoadDatas);
                        }
                        // An empty batch returns before loading, so no load stage is called for
                        // it.
                        if (needTransform.size() <= 0 && deleteNeedSpecialTransform.size() <= 0 && rowNoNeedTransform.size() <= 0) {
                            return;
                        }
                        // Any non-empty batch requires at least one transform in the schema, even
                        // when every row is a plain delete.
                        if (transformJobs.size() <= 0) {
                            throw new RuntimeException("Your groovy needs at least one transform");
                        }

                        // Both start empty, so a group with no rows still puts an empty LoadData
                        // under replaceInto and delete2ReplaceInto.
                        LoadData afterCommonTranformLoadData = new LoadData(new ArrayList());
                        LoadData afterSpecialTranformLoadData = new LoadData(new ArrayList());
                        List<AbstractTransform<?>> specialTransforms = new LinkedList<>();
                        List<AbstractTransform<?>> commonTransforms = new LinkedList<>();
                        // Transforms are partitioned by config key, ignoring case: those keyed
                        // deleteTransform handle only delete2ReplaceInto rows and the rest handle
                        // the other rows, each group keeping schema order.
                        for (AbstractTransform<?> transformJob : transformJobs) {
                            String transformName = transformJob.getTransformConfig().getKey();
                            if (TransformType.deleteTransform.name().equalsIgnoreCase(transformName)) {
                                specialTransforms.add(transformJob);
                            } else {
                                commonTransforms.add(transformJob);
                            }
                        }
                        // Each stage's output becomes the next stage's input, and the chain stops
                        // as soon as the current input has no rows.
                        for (AbstractTransform<?> specialTransform : specialTransforms) {
                            if (deleteNeedSpecialTransformLoadDatas.getSize() == 0) {
                                break;
                            }
                            afterSpecialTranformLoadData = specialTransform.transform(deleteNeedSpecialTransformLoadDatas, "isDelete");
                            deleteNeedSpecialTransformLoadDatas = afterSpecialTranformLoadData;
                        }
                        for (AbstractTransform<?> commonTransform : commonTransforms) {
                            if (needTransformLoadDatas.getSize() == 0) {
                                break;
                            }
                            afterCommonTranformLoadData = commonTransform.transform(needTransformLoadDatas, "isDelete");
                            needTransformLoadDatas = afterCommonTranformLoadData;
                        }
                        handlerMap.put(SaveType.replaceInto.name(), afterCommonTranformLoadData);
                        handlerMap.put(SaveType.delete2ReplaceInto.name(), afterSpecialTranformLoadData);
                    } else if (ExtractType.full.name().equalsIgnoreCase(extractType)) {
                        //全量不过滤逻辑删除
                        if (transformJobs.size() > 0) {
                            // Full extracts do not look at operateType: every transform runs in
                            // schema order on the whole batch, each output feeding the next, and
                            // with no transforms the batch is loaded unchanged under replaceInto.
                            for (AbstractTransform<?> transformJob : transformJobs) {
                                System.out.println("============执行全量 Transform====================");
                                data = transformJob.transform(data, "isDelete");
                            }
                        }
                        handlerMap.put(SaveType.replaceInto.name(), data);
                    } else if (ExtractType.cronDeleteUseSelfDefineSql.name().equalsIgnoreCase(extractType)) {
                        //定时删除
                        handlerMap.put(SaveType.softDelete.name(), data);
                    } else {
                        // Any other extract type sorts rows by operateType, ignoring case, into
                        // insert, update and delete lists without running any transform. Rows with
                        // other values are logged and dropped, and only non-empty lists get an
                        // entry. For example, rows typed insert, INSERT and merge give one insert
                        // entry with two rows and one log line for merge.
                        List<Map<String, Object>> rowUpdateList = new ArrayList<>();
                        List<Map<String, Object>> rowDeleteList = new ArrayList<>();
                        List<Map<String, Object>> rowInsertList = new ArrayList<>();
                        for (Object row : data.getData()) {
                            HashMap<String, Object> rowMap = (HashMap<String, Object>) row;
                            String operateType = (String) rowMap.get("operateType");
                            if (SaveType.insert.name().equalsIgnoreCase(operateType)) {
                                rowInsertList.add(rowMap);
                            } else if (SaveType.update.name().equalsIgnoreCase(operateType)) {
                                rowUpdateList.add(rowMap);
                            } else if (SaveType.delete.name().equalsIgnoreCase(operateType)) {
                                rowDeleteList.add(rowMap);
                            } else {
                                context.jobLogger.info("THis is a illegality operateType :" + operateType);
                            }
                        }
                        if (CollectionUtils.isNotEmpty(rowInsertList)) {
                            LoadData insertLoadData = new LoadData(rowInsertList);
                            handlerMap.put(SaveType.insert.name(), insertLoadData);
                        }
                        if (CollectionUtils.isNotEmpty(rowUpdateList)) {
                            LoadData updateLoadData = new LoadData(rowUpdateList);
                            handlerMap.put(SaveType.update.name(), updateLoadData);
                        }
                        if (CollectionUtils.isNotEmpty(rowDeleteList)) {
                            LoadData deleteLoadData = new LoadData(rowDeleteList);
                            handlerMap.put(SaveType.delete.name(), deleteLoadData);
                        }
                    }
                    jobStateInfo.setSynchronizeState(SynchronizeState.Loading);
                    // All load stages receive the same handlerMap and offSet concurrently. A
                    // failure in one stage is counted in the fail count, logged through
                    // exceptionHandle and rethrown, so the forEach throws out of this batch
                    // handler.
                    loadJobList.parallelStream().forEach(loadJob -> {
                                try {
                                    System.out.println("offSet:" + offSet + "===>Db is " + loadJob.getLoadConfig().getDatasource());
                                    loadJob.loadDateMapHandler(handlerMap, offSet);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    this.getContext().getJobStateInfo().addFailCount();
                                    this.exceptionHandle(e);
                                    throw new RuntimeException("loadJob has Exception is "+e);
                                }
                            }
                    );
                    // Returns to Extracting while the extract stage moves on to its next batch.
                    jobStateInfo.setSynchronizeState(SynchronizeState.Extracting);
                    jobStateInfo.setSynchronizeState(SynchronizeState.Extracting);
                }, this::onSyncEnd);
        } catch (Exception e) {
            // An exception out of the extract call goes through onSyncEnd, which clears the lock,
            // and is then rethrown with only its message.
            e.printStackTrace();
            onSyncEnd(e);
            throw new RuntimeException("start has Exception is "+e.getMessage());
        }
    }

    /**
     * A null exception means success. Each overridable callback is wrapped so that an exception
     * from it is only passed to exceptionHandle and cannot skip later steps. The finally block
     * always clears the lock and stamps the end time. If the run state is Interrupting, the
     * stopped state is overwritten with Interrupted. The run state then becomes Stopped, and
     * onCompleted runs last.
     */
    private void onSyncEnd(final Throwable exception) {
        try {
            if (exception == null) {
                context.getJobStateInfo().setStoppedState(StoppedState.Successful);
                try {
                    onSuccess();
                } catch (Exception e) {
                    exceptionHandle(e);
                }
            } else {
                context.getJobStateInfo().setStoppedState(StoppedState.Failure);
                context.getJobLogger().error("[SchemeJob] 数据同步失败", exception);
                try {
                    onFail(exception);
                } catch (Exception ex) {
                    exceptionHandle(ex);
                }
            }
        } finally {
            lock = false;
            context.setEndTime(System.currentTimeMillis());
            if (Objects.equals(RunState.Interrupting, context.getJobStateInfo().getRunState())) {
                context.getJobStateInfo().setStoppedState(StoppedState.Interrupted);
                try {
                    onInterrupted();
                } catch (Exception e) {
                    exceptionHandle(e);
                }
            }
            context.getJobStateInfo().setRunState(RunState.Stopped);
            try {
                onCompleted();
            } catch (Exception e) {
                exceptionHandle(e);
            }
        }
    }

    /**
     * By default only logs a warning with the exception and does not rethrow; callers depend on
     * that to keep going after a callback or load failure.
     */
    protected void exceptionHandle(Exception e) {
        context.getJobLogger().warn("[SchemeJob] 数据同步异常", e);
    }

    /**
     * 启动单轮同步任务
     */
    public void startOnce() {
        // The once flag stays set on the shared context after the run, because start() never
        // resets it.
        context.setOnce(true);
        start();
    }

    /**
     * 获取运行状态
     */
    public boolean isRunning() {
        return context.isRunning();
    }

    /**
     * 清除中断信号
     */
    public void clearInterrupt() {
        // Any run state other than Stopped returns at once without touching the stages.
        if (!Objects.equals(RunState.Stopped, context.getJobStateInfo().getRunState())) {
            return;
        }
        AbstractExtract<EC> extractJob = getExtractJob();
        if (extractJob != null) {
            extractJob.clearInterrupt();
        }
        // Iterated without a null check because both constructors always assign a list.
        for (AbstractLoad<?> loadJob : loadJobList) {
            loadJob.clearInterrupt();
        }
        context.jobLogger.info("[SchemeJob] 清除中断!");
    }
    public JobContext<EC> getContext() {
        return context;
    }

}
