/*
 * Splits a list into fixed-size batches, runs a fill callback on each batch in parallel on a
 * caller-supplied ExecutorService, and concatenates the returned lists in batch order. Each batch
 * runs in a CollectDataThread that counts down a shared CountDownLatch when done. The caller first
 * collects every Future result, then awaits the latch.
 */
package com.garneno.wotu.ex.thread;

import cn.hutool.core.collection.CollectionUtil;

import com.google.common.collect.Lists;
import com.garneno.wotu.ex.util.AssertChain;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallerCollectManager<T, E> {
    private static final Logger log = LoggerFactory.getLogger(ParallerCollectManager.class);


    /**
     * 并行数据填充，通过实现接口方式去填充对象
     *
     * @param threadPool    线程池，必传，自己注入实例
     * @param note          描述，为空时按空串处理
     * @param datas         被填充数据，必传
     * @param pageSize      单批次数据大小，必传
     * @param fillBackFunc  单批次填充数据回调接口
     * @return 填充后数据
     */
    @SneakyThrows
    public List<E> parallerCollectData(ExecutorService threadPool, String note, List<T> datas, int pageSize, IFillCallback<T, E> fillBackFunc) {
        // 参数校验，所有传入的参数不能为空，统一校验
        new AssertChain.Builder().addNode("threadPool", threadPool).addNode("datas", datas).build().doAssert();
        // A null note becomes an empty string so the log lines do not print null.
        note = Objects.isNull(note) ? "" : note;
        // 结果集
        List<E> results = new LinkedList<>();
        // 分批处理，采用guava实现
        List<List<T>> arrays = Lists.partition(datas, pageSize);
        // 统计线程完成执行数量
        CountDownLatch downLatch = new CountDownLatch(arrays.size());
        // 线程池执行结果集
        List<Future<List<E>>> futureList = new ArrayList<>();
        // 启动多个线程执行
        log.info("{} ParallerCollectManager 开始执行，总批次:{}", note, arrays.size());
        // Lists.partition yields consecutive views of datas, the last possibly shorter, and throws
        // if pageSize is not positive. Example: 2500 items with pageSize 1000 give batches of
        // 1000, 1000 and 500, numbered 1, 2 and 3.
        for (int i = 0; i < arrays.size(); i++) {
            Future<List<E>> future = threadPool.submit(new CollectDataThread(arrays.get(i), i + 1, downLatch, fillBackFunc));
            futureList.add(future);
        }
        // Future.get blocks per batch in list order, so results keep batch order. A batch whose
        // callback threw makes get throw ExecutionException, which @SneakyThrows passes up while
        // later batches may still be running.
        for (int i = 0; i < futureList.size(); i++) {
            if (CollectionUtil.isNotEmpty(futureList.get(i).get())) {
                results.addAll(futureList.get(i).get());
            }
        }
        // By now every get has returned and each call counts down in finally, so the latch is
        // already at zero and await returns at once.
        try {
            // 等待所有线程完成再向下执行
            downLatch.await();
        } catch (Exception e) {
            log.error("多线程清洗数据异常", e);
        }
        log.info("{} ParallerCollectManager 执行结束，总批次:{}", note, arrays.size());
        return results;
    }


    /**
     * 并行数据清洗逻辑回调接口
     */
    public interface IFillCallback<T, E> {
        /**
         * 开启并行执行任务,默认会分页，当前页回调数据
         *
         * @param datas    数据部分
         * @param batchNum 当前批次
         * @return 返回填充后数据
         */
        List<E> onFillData(List<T> datas, int batchNum);
    }

    /**
     * 数据清洗线程
     */
    class CollectDataThread<T, E> implements Callable {
        // 计数器
        private CountDownLatch downLatch;
        // 当前批次号
        private int currentBatchNum;
        // 当前批次数据
        private List<T> currentBatchDatas;
        // 填充数据回调实现
        private IFillCallback<T, E> fillCallback;


        /**
         * Holds one batch, its 1-based number, the shared latch and the callback; nothing runs
         * until the pool invokes call().
         */
        private CollectDataThread(List<T> currentBatchDatas, int currentBatchNum, CountDownLatch downLatch, IFillCallback<T, E> fillCallback) {
            this.currentBatchDatas = currentBatchDatas;
            this.currentBatchNum = currentBatchNum;
            this.downLatch = downLatch;
            this.fillCallback = fillCallback;
        }

        @Override
        public List<E> call() {
            List<E> results = null;
            // A null callback result yields an empty list, so call never returns null on success.
            try {
                results = new ArrayList<>();
                List<E> e = fillCallback.onFillData(this.currentBatchDatas, this.currentBatchNum);
                if (Objects.nonNull(e)) {
                    results.addAll(e);
                }
            } catch (Exception e) {
                // Rethrowing makes the Future fail; the countDown in finally runs on both paths,
                // so a failed batch still counts down.
                log.error("ParallerCollectManager.CollectDataThread.call errMsg{} exception{}", e.getMessage(), e);
                throw e;
            } finally {
                downLatch.countDown();
            }
            return results;
        }
    }

}
