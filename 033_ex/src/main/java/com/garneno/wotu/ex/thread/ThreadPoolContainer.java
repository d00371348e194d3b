/*
 * Keeps a registry of named thread pools that are built on first request and reused after that.
 * Each public getThreadPool overload checks the shared static map. On a miss it builds a
 * ThreadPoolExecutor through the matching private getThreadPoolByName overload, wraps it with
 * TtlExecutors and stores the wrapper. Per-name thread counts live in threadNumMap, which
 * initNumMap seeds from the injected defaults once Spring has set the @Value fields. excute and
 * submit run a task on a pool fetched this way, so the first call for a name decides that pool's
 * shape.
 */
package com.garneno.wotu.ex.thread;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;

/**
 * 使用线程容器时，可直接传线程名称获取当前线程池；
 * 可选择传参：线程名称、初始化核心线程数、最大线程数、阻塞队列设置、拒绝策略（默认直接抛异常）、
 * 即线程名称 + 拒绝策略 + 初始化核心线程数 + 最大线程数 + 队列设置
 * <br>
 * <br>
 * <b>注：</b>因线程容器使用@Value自动注入默认线程数，需由Spring管理为bean，否则自动注入不生效
 */
public class ThreadPoolContainer {

    /**
     * Spring fills these four fields from properties, falling back to 1, 2, 10 and 20. Outside
     * Spring they stay 0, and the cap on defaultMiddleThreadNum then turns any positive count into
     * 0, which ThreadPoolExecutor rejects with IllegalArgumentException.
     */
    @Value("${defaultCoreThreadNum.single:1}")
    private int defaultSingleThreadNum;

    @Value("${defaultCoreThreadNum.small:2}")
    private int defaultSmallThreadNum;

    @Value("${defaultCoreThreadNum.middle:10}")
    private int defaultMiddleThreadNum;

    @Value("${defaultCoreThreadNum.big:20}")
    private int defaultBigThreadNum;
    /**
     * 非核心业务处理线程池名称，默认线程数取defaultCoreThreadNum.single
     */
    public static final String DEFAULT_SINGLE_THREAD_NUM = "defaultSingleThreadNum";

    /**
     * 次核心业务处理线程池名称，默认线程数取defaultCoreThreadNum.small
     */
    public static final String DEFAULT_SMALL_THREAD_NUM = "defaultSmallThreadNum";

    /**
     * 核心业务处理线程池名称，默认线程数取defaultCoreThreadNum.middle
     */
    public static final String DEFAULT_MIDDLE_THREAD_NUM = "defaultMiddleThreadNum";

    /**
     * 超核心业务处理线程池名称，默认线程数取defaultCoreThreadNum.big
     */
    public static final String DEFAULT_BIG_THREAD_NUM = "defaultBigThreadNum";

    /**
     * Runs after field injection, so the map receives the resolved property values. threadNumMap
     * is already non-null here because field initializers run in the constructor, before Spring
     * calls this method.
     */
    @PostConstruct
    public void initNumMap(){
        threadNumMap.put(DEFAULT_SINGLE_THREAD_NUM, defaultSingleThreadNum);
        threadNumMap.put(DEFAULT_SMALL_THREAD_NUM, defaultSmallThreadNum);
        threadNumMap.put(DEFAULT_MIDDLE_THREAD_NUM, defaultMiddleThreadNum);
        threadNumMap.put(DEFAULT_BIG_THREAD_NUM, defaultBigThreadNum);
    }

    /**
     * 用于记录已有线程池的线程数数量，按名称存储
     */
    private Map<String, Integer> threadNumMap = new HashMap<>();

    /**
     * 用于存储已有线程池
     */
    private static Map<String, ExecutorService> threadPoolExecutorMap = new HashMap<>();

    /**
     * 按名称新建线程池
     *
     * @param poolName 线程池名称
     * @return 新建的线程池
     */
    private ThreadPoolExecutor getThreadPoolByName(String poolName){
        // 按名称获取定制化初始化数，未记录时默认10
        int threadNum= Objects.isNull(threadNumMap.get(poolName))?10:threadNumMap.get(poolName);
        // Unknown names get 10 threads, and every name gets a 1000-slot queue and AbortPolicy. The
        // delegate then caps the count, so DEFAULT_BIG_THREAD_NUM with the defaults looks up 20
        // but builds a pool of 10, since defaultMiddleThreadNum is 10.
        return getThreadPoolByName(poolName, threadNum, 1000, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 按名称新建线程池
     *
     * @param poolName 线程池名称
     * @param threadNum  初始化线程数
     * @return 新建的线程池
     */
    private ThreadPoolExecutor getThreadPoolByName(String poolName, int threadNum){
        // Uses the same queue and rejection defaults as the one-argument form, but the caller's
        // count replaces the map lookup and is still capped by the delegate.
        return getThreadPoolByName(poolName, threadNum, 1000, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 按名称新建线程池
     *
     * @param poolName 线程池名称
     * @param threadNum  初始化线程数，不超过defaultMiddleThreadNum
     * @param queueSize 等待队列长度，小于等于0时使用SynchronousQueue
     * @param handler   拒绝策略
     * @return 新建的线程池
     */
    private ThreadPoolExecutor getThreadPoolByName(String poolName, int threadNum, int queueSize, RejectedExecutionHandler handler){
        // 设置初始化线程数
        if(threadNum>defaultMiddleThreadNum)threadNum=defaultMiddleThreadNum;
        // Stores the capped count over any seeded entry, so a request for 50 with middle=10
        // records 10.
        threadNumMap.put(poolName, threadNum);
        // 线程池名称设置
        ThreadFactory nameThreadFactory =
                new ThreadFactoryBuilder().setNameFormat(poolName).build();
        // A SynchronousQueue holds no tasks, so with core equal to max a task goes to the handler
        // whenever every thread is busy. A LinkedBlockingQueue lets up to queueSize tasks wait
        // first.
        BlockingQueue<Runnable> workQueue = null;
        // 队列设置
        if(queueSize<=0){
            workQueue=new SynchronousQueue<>();
        }else{
            workQueue=new LinkedBlockingQueue<>(queueSize);
        }
        // Core and maximum are equal, so the pool keeps a fixed size, and the 60-second keep-alive
        // for threads above core never applies.
        return new ThreadPoolExecutor(threadNum,
                threadNum, 60, TimeUnit.SECONDS,
                workQueue,
                nameThreadFactory, handler);
    }

    /**
     * 按名称新建线程池
     *
     * @param poolName 线程池名称
     * @param corePoolSize  核心线程数，不超过defaultMiddleThreadNum
     * @param maximumPoolSize  最大线程数
     * @param queueSize 等待队列长度，小于等于0时使用SynchronousQueue
     * @param handler   拒绝策略
     * @return 新建的线程池
     */
    private ThreadPoolExecutor getThreadPoolByName(String poolName, int corePoolSize, int maximumPoolSize, int queueSize, RejectedExecutionHandler handler){
        // 设置初始化线程数
        if(corePoolSize>defaultMiddleThreadNum)corePoolSize=defaultMiddleThreadNum;
        // 记录最大线程数
        threadNumMap.put(poolName, maximumPoolSize);
        // 线程池名称设置
        ThreadFactory nameThreadFactory =
                new ThreadFactoryBuilder().setNameFormat(poolName).build();
        // Only the core size is capped, and the map records maximumPoolSize rather than the core.
        // With the bounded queue, threads beyond core start only once queueSize tasks are already
        // waiting.
        BlockingQueue<Runnable> workQueue = null;
        // 队列设置
        if(queueSize<=0){
            workQueue=new SynchronousQueue<>();
        }else{
            workQueue=new LinkedBlockingQueue<>(queueSize);
        }
        // ThreadPoolExecutor throws IllegalArgumentException when the max is below the capped core
        // or is not positive, e.g. core 5 with max 3. A core of 30 with max 15 and middle 10
        // becomes core 10, max 15.
        return new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize, 60, TimeUnit.SECONDS,
                workQueue,
                nameThreadFactory, handler);
    }

    /**
     * 获取线程池
     *
     * @param poolName 线程池名称
     * @return 返回指定名称的线程池，若无则新建
     */
    public synchronized ExecutorService getThreadPool(String poolName){
        // Lookup, creation and insertion happen under this container's lock, so callers racing on
        // a new name build one pool. Once a name exists, later arguments are ignored.
        if(threadPoolExecutorMap.get(poolName)==null){
            // The TTL wrapper captures TransmittableThreadLocal values at submission and restores
            // them in the pooled worker thread.
            ExecutorService ttlExecutorService = TtlExecutors.getTtlExecutorService(getThreadPoolByName(poolName));
            threadPoolExecutorMap.put(poolName, ttlExecutorService);
        }
        return threadPoolExecutorMap.get(poolName);
    }

    /**
     * 获取线程池
     *
     * @param poolName 线程池名称
     * @param threadNum  初始化线程数
     * @return 返回指定名称的线程池，若无则新建
     */
    public synchronized ExecutorService getThreadPool(String poolName, int threadNum){
        if(threadPoolExecutorMap.get(poolName)==null){
            ExecutorService ttlExecutorService = TtlExecutors.getTtlExecutorService(getThreadPoolByName(poolName,threadNum));
            threadPoolExecutorMap.put(poolName, ttlExecutorService);
        }
        return threadPoolExecutorMap.get(poolName);
    }
    /**
     * 获取线程池
     *
     * @param poolName 线程池名称
     * @param corePoolSize  核心线程数
     * @param maximumPoolSize  最大线程数
     * @param queueSize 等待队列长度，小于等于0时使用SynchronousQueue
     * @param rejectedExecutionHandler  拒绝策略
     * @return 返回指定名称的线程池，若无则新建
     */
    public synchronized ExecutorService getThreadPool(String poolName, int corePoolSize, int maximumPoolSize, int queueSize, RejectedExecutionHandler rejectedExecutionHandler){
        if(threadPoolExecutorMap.get(poolName)==null){
            ExecutorService ttlExecutorService = TtlExecutors.getTtlExecutorService(getThreadPoolByName(poolName, corePoolSize, maximumPoolSize, queueSize, rejectedExecutionHandler));
            threadPoolExecutorMap.put(poolName, ttlExecutorService);
        }
        return threadPoolExecutorMap.get(poolName);
    }
    /**
     * 获取线程池
     *
     * @param poolName 线程池名称
     * @param threadNum  初始化线程数
     * @param queueSize 等待队列长度，小于等于0时使用SynchronousQueue
     * @param rejectedExecutionHandler  拒绝策略
     * @return 返回指定名称的线程池，若无则新建
     */
    public synchronized ExecutorService getThreadPool(String poolName, int threadNum, int queueSize, RejectedExecutionHandler rejectedExecutionHandler){
        if(threadPoolExecutorMap.get(poolName)==null){
            ExecutorService ttlExecutorService = TtlExecutors.getTtlExecutorService(getThreadPoolByName(poolName, threadNum, queueSize, rejectedExecutionHandler));
            threadPoolExecutorMap.put(poolName, ttlExecutorService);
        }
        return threadPoolExecutorMap.get(poolName);
    }

    /**
     * 查询现有线程池信息
     *
     * @return 返回所有线程池信息，key=线程池名称，value=线程池配置
     */
    public synchronized Map<String, String> getThreadPoolInfo(){
        // Copies the entries into a new map, so changes to the result don't reach the registry.
        // The values are the wrapper's toString output.
        Map<String, String> result=new HashMap<>();
        for (Map.Entry<String, ExecutorService> entry : threadPoolExecutorMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toString());
        }
        return result;
    }

    /**
     * 简化版本asyncTask，无返回值
     *
     * @param poolName 线程池名称
     * @param corePoolSize  核心线程数
     * @param maximumPoolSize  最大线程数
     * @param queueSize 等待队列长度，小于等于0时使用SynchronousQueue
     * @param rejectedExecutionHandler  拒绝策略
     * @param runnable    异步任务，需实现Runnable接口
     */
    public void excute(String poolName, int corePoolSize, int maximumPoolSize, int queueSize, RejectedExecutionHandler rejectedExecutionHandler, Runnable runnable){
        // This method has no lock of its own, but the pool lookup does. Under AbortPolicy a
        // saturated pool makes execute throw RejectedExecutionException to this caller.
        getThreadPool(poolName, corePoolSize, maximumPoolSize, queueSize, rejectedExecutionHandler).execute(runnable);
    }

    /**
     * 简化版本asyncTask，有返回值
     *
     * @param poolName 线程池名称
     * @param corePoolSize  核心线程数
     * @param maximumPoolSize  最大线程数
     * @param queueSize 等待队列长度，小于等于0时使用SynchronousQueue
     * @param rejectedExecutionHandler  拒绝策略
     * @param callable    异步任务，需实现Callable接口
     * @return 返回逻辑处理的返回异步类
     */
    public Future submit(String poolName, int corePoolSize, int maximumPoolSize, int queueSize, RejectedExecutionHandler rejectedExecutionHandler, Callable callable){
        // The Future is raw, so callers cast its result. Exceptions thrown inside the callable
        // surface from Future.get as ExecutionException, not here.
        return getThreadPool(poolName, corePoolSize, maximumPoolSize, queueSize, rejectedExecutionHandler).submit(callable);
    }

    public int getDefaultSingleThreadNum() {
        return defaultSingleThreadNum;
    }

    /**
     * Changing the single, small or big default after initNumMap has run leaves threadNumMap
     * unchanged, so named pools still get the seeded counts.
     */
    public void setDefaultSingleThreadNum(int defaultSingleThreadNum) {
        this.defaultSingleThreadNum = defaultSingleThreadNum;
    }

    public int getDefaultSmallThreadNum() {
        return defaultSmallThreadNum;
    }

    public void setDefaultSmallThreadNum(int defaultSmallThreadNum) {
        this.defaultSmallThreadNum = defaultSmallThreadNum;
    }

    public int getDefaultMiddleThreadNum() {
        return defaultMiddleThreadNum;
    }

    /**
     * The new value caps only pools created after this call; existing pools stay as they are.
     */
    public void setDefaultMiddleThreadNum(int defaultMiddleThreadNum) {
        this.defaultMiddleThreadNum = defaultMiddleThreadNum;
    }

    public int getDefaultBigThreadNum() {
        return defaultBigThreadNum;
    }

    public void setDefaultBigThreadNum(int defaultBigThreadNum) {
        this.defaultBigThreadNum = defaultBigThreadNum;
    }
}
