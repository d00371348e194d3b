/*
 * Keeps one process-wide thread pool that runs submitted suppliers in the background and reports
 * its load as queue length and active thread count.
 */
package com.garneno.wotu.etl.core.datasource.Thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/*
 * 单例线程池，用于并发执行任务
 * */

public class ThreadPoolManager {


/*  线程池的基本大小*/
    private final static int corePoolSize = 128;

    /*线程池最大数量*/
    private final static int maximumPoolSize = 500;
/*  线程活动保持时间*/
    private final static long keepAliveTime=10;

/*  任务队列*/
    private final static int queenSize = 500-380;

    private ThreadPoolExecutor threadPoolExecutor;
    private static ThreadPoolManager instance=new ThreadPoolManager();


    private ThreadPoolManager()
    {

        // The queue holds 500-380 = 120 tasks: while all 128 core threads are busy new tasks wait
        // here, and only when 120 are waiting does the pool add threads up to 500, after which
        // CustomAbortPolicy receives the task; threads above the core count end after 10 idle
        // seconds.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(queenSize);

        threadPoolExecutor=new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime,TimeUnit.SECONDS,
                workQueue, new CustomAbortPolicy());
    }


    public static ThreadPoolManager getInstance(){
        return instance;
    }


    public static int staticGetMaximumPoolSize(){
        return maximumPoolSize;
    }


    public static int staticGetQueenSize(){
        return queenSize;
    }



    public synchronized void commitTask(Supplier supplier)
    {
        // The supplier's result is dropped and the Future from submit is not kept, so anything the
        // supplier throws stays inside that discarded Future.
        threadPoolExecutor.submit(()->{
            supplier.get();
        });
    }

/*
* 返回阻塞队列中，等待线程池操作的任务数
* */
    public int getQueueSize(){
        return threadPoolExecutor.getQueue().size();
    }

    public int getActiveCount(){
        return threadPoolExecutor.getActiveCount();
    }

}
