/*
 * Fans work out over an ExecutorService with CompletableFuture. runAsync applies a callback to
 * each item of a collection. supplyAsync fetches pages 1..pageCount in parallel and concatenates
 * them in page order. Both submit every task first and then wait on allOf(...).join(). Failures
 * surface as CompletionException, since @SneakyThrows lets checked exceptions pass undeclared.
 */
package com.garneno.wotu.ex.thread;

import cn.hutool.core.util.StrUtil;

import com.garneno.wotu.ex.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompletableFutureManager<T> {
    private static final Logger log = LoggerFactory.getLogger(CompletableFutureManager.class);
    /**
     * 默认分页大小
     */
    public static final Integer DEFAULT_PAGE_SIZE = 1000;

    /**
     * 执行异步操作
     *
     * @param threadPool    线程池
     * @param note          描述
     * @param collection    执行集合
     * @param asyncRunnable 执行节点
     */
    @SneakyThrows
    public void runAsync(ExecutorService threadPool, String note, final Collection<T> collection, final IAsyncRunnable asyncRunnable) {
        // An empty collection submits nothing and returns at once; otherwise the call blocks until
        // every item's task has finished, even when one fails early.
        try {
            // 创建异步列表
            List<CompletableFuture> futureList = new ArrayList<>();
            // 执行所有异步任务
            for (final T t : collection) {
                CompletableFuture future = CompletableFuture.runAsync(new Runnable() {
                    @SneakyThrows
                    @Override
                    public void run() {
                        // asyncRunnable is a raw IAsyncRunnable, so the item type is not checked;
                        // @SneakyThrows lets its InterruptedException escape the Runnable.
                        asyncRunnable.run(t);
                    }
                }, threadPool);
                futureList.add(future);
            }
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[]{})).join();
        } catch (Exception e) {
            doOnException(note, e);
        }
    }

    /**
     * 异步分页查询数据，并按页序合并结果
     *
     * @param threadPool    线程池
     * @param note          描述
     * @param pageCount     总页数
     * @param pageSize      页大小
     * @param asyncCallback 回调
     * @return 合并后的结果
     */
    @SneakyThrows
    public List<T> supplyAsync(ExecutorService threadPool, String note, int pageCount, int pageSize, final IAsyncCallback<T> asyncCallback) {
        // 方法执行结果
        List<T> resultList;
        // 记录开始时间
        long start = System.currentTimeMillis();
        // 记录异步查询结果
        List<CompletableFuture<List<T>>> futureList = new ArrayList<>();
        log.info(StrUtil.concat(true, note, "并行执行 pageCount:{}"), pageCount);
        log.info("{} CompletableFutureManager.supplyAsync 开始 pageCount:{}", note, pageCount);
        // Pages run from 1 to pageCount inclusive; a pageCount of 0 or less submits nothing and
        // returns an empty list.
        for (int i = 1; i <= pageCount; i++) {
            // Copies the loop index into an effectively final local so the lambda can capture it.
            int currentPage = i;
            CompletableFuture<List<T>> future = CompletableFuture.supplyAsync(() -> asyncCallback.onAsyncData(currentPage, pageSize), threadPool);
            futureList.add(future);
        }
        // 让所有线程都执行完
        CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        // 收集所有结果
        resultList = new ArrayList<>();
        // Walks futures in submission order, not completion order, so pages merge as 1, 2, 3 even
        // if page 3 finished first. get cannot block here because join already waited, and if any
        // page failed, join has already thrown.
        for (int i = 0; i < futureList.size(); i++) {
            List<T> tempList = futureList.get(i).get();
            resultList.addAll(tempList);
        }
        // Elapsed time covers submission, waiting and merging.
        long end = System.currentTimeMillis();
        log.info("{} CompletableFutureManager.supplyAsync 结束 pageCount:{} 花费毫秒数:{} 结果集大小:{}", note, pageCount, (end - start), resultList.size());
        return resultList;
    }

    /**
     * 异步执行
     */
    public interface IAsyncRunnable<T> {
        /**
         * 执行任务
         *
         * @param item 当前元素
         */
        void run(T item) throws InterruptedException;
    }

    /**
     * 异步查询数据
     */
    public interface IAsyncCallback<T> {
        /**
         * 异步查询数据
         *
         * @param page     当前页
         * @param pageSize 页大小
         * @return 数据
         */
        List<T> onAsyncData(int page, final int pageSize);
    }

    /**
     * 执行异常处理,并向上抛异常
     *
     * @param note 描述
     * @param e    异常
     * @throws Exception 原异常
     */
    private void doOnException(String note, Exception e) throws Exception {
        // 打印异常堆栈与抛出的异常
        String msg = e.getMessage();
        if (e instanceof BusinessException) {
            log.warn(StrUtil.format("{} 业务异常 message:{} e:{}", note), msg, e);
        } else {
            log.error(StrUtil.format("{} 异常 message:{} e:{}", note), msg, e);
        }
        // 继续向外抛出
        throw e;
    }
}
