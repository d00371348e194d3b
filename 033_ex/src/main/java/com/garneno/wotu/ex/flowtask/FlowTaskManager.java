/*
 * Runs chains of task nodes against one shared context in four modes: mixed sync/async batches,
 * strictly sequential, sequential with reverse-order rollback, and fully parallel on a
 * caller-supplied ExecutorService. Parallel batches start with CompletableFuture.runAsync and are
 * joined before the chain moves on. Failures go through doOnException, which logs and rethrows the
 * same exception. The three public runners other than doAsyncFlowTask call context.release() in
 * finally, on success and on failure.
 */
package com.garneno.wotu.ex.flowtask;

import cn.hutool.core.util.StrUtil;

import com.garneno.wotu.ex.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import lombok.SneakyThrows;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowTaskManager {
    private static final Logger log = LoggerFactory.getLogger(FlowTaskManager.class);

    /**
     * 执行任务
     * 1、支持同步、异步混合模式,相同排序情况下，先所有异步执行完，再同步执行
     * <p>
     * <p>
     * 执行过程中，有异常则停止
     *
     * @param note       异常描述
     * @param threadPool 异步线程池
     * @param context    任务上下文
     * @param nodes      任务节点
     * @throws Exception 统一向外抛
     */
    public static <T extends IFlowContext> void doFlowTask(String note, ExecutorService threadPool, T context, List<IFlowTaskNode> nodes) throws Exception {
        // Collects consecutive async nodes until a sync node, or the end of the list, flushes them
        // as one parallel batch. Example: [A1 async, A2 async, S sync, A3 async] runs A1 and A2
        // together, waits, runs S, then runs A3 alone as the final batch.
        List<IFlowTaskNode> asyncNodes = new ArrayList<>();
        try {
            for (int i = 0; i < nodes.size(); i++) {
                IFlowTaskNode currentNode = nodes.get(i);
                // 如果不是同步环节，目的是尽可能的汇聚成一个批量执行，最大化的优化效率
                if (currentNode.getAsync()) {
                    // 添加到临时节点
                    asyncNodes.add(currentNode);
                    // 已经到当前执行链的最后
                    if (i == nodes.size() - 1) {
                        // Flushes trailing async nodes; without this, async nodes after the last
                        // sync node would never run.
                        doPartAsyncFlowTask(note, threadPool, context, asyncNodes);
                    }
                    // 因为只是批量，所有不能做重复的执行，异步只先做执行一次
                } else {
                    // 先执行已汇聚的异步节点，不能放在同步之后执行,影响下游顺序
                    doPartAsyncFlowTask(note, threadPool, context, asyncNodes);
                    // 执行同步操作，同步只能一个节点一个节点的去处理，不能达到尽可能的去减少循环
                    currentNode.doTask(context);
                }
            }
        } catch (Exception e) {
            // doOnException always rethrows, so nothing is swallowed, and the finally still
            // releases the context. An empty node list runs nothing but is still released.
            doOnException(note, e);
        } finally {
            // 清空资源
            context.release();
        }
    }

    /**
     * 同步串行执行任务,支持回滚机制
     * 涉及的外部操作尽可能简单，避免在回滚的时候出现最终状态不一致的情况
     * 1、支持同步
     * 2、支持中断模式
     *
     * @param note    异常描述
     * @param context 任务上下文
     * @param nodes   任务节点
     * @throws Exception 统一向外抛
     */
    public static <T extends IFlowContext> void doSyncRollFlowTask(String note, T context, List<IFlowSyncRollTaskNode> nodes) throws Exception {
        // 正常执行节点
        List<IFlowSyncRollTaskNode> doneNode = new ArrayList<>();
        // doneNode holds only nodes that finished without asking for rollback, so the node that
        // throws, or the one whose getRollback is true, is never rolled back itself. Example: N1
        // and N2 succeed and N3 throws, so N2 then N1 are undone and the exception is rethrown.
        try {
            for (IFlowSyncRollTaskNode currentNode : nodes) {
                // 正常执行节点
                currentNode.doTask(context);
                // 执行完后，如果当前节点是回滚点，或者任务链执行完成就停止，比方在结束补偿点生成订单等服务，完成订单领取，进行回滚点打标，
                // 如果在生成订单之前，出现业务异常，是代表正常中断的，不需要进行任何操作
                // 目前只能支持执行一个补偿点，比方在后续执行的时候，如果需要在执行三个点再补偿执行一次可能就需要调整
                if (currentNode.getRollback()) {
                    // A true flag after a successful doTask undoes every earlier node and ends the
                    // chain; later nodes never run and no exception is raised.
                    log.info("{} 非异常情况下主动回滚任务开始", note);
                    rollbackTask(note, context, doneNode);
                    break;
                } else {
                    // 如果未回滚则进行正常任务，如果执行当前出现异常，则正常执行完成的节点会纳入回滚集合
                    doneNode.add(currentNode);
                }
            }
            // 出现异常则直接抛出异常
        } catch (Exception e) {
            // 打印异常堆栈与抛出的异常
            String msg = e.getMessage();
            // StrUtil.format fills only the first placeholder with note, leaving the other two in
            // the pattern for the logger call.
            if (e instanceof BusinessException) {
                log.warn(StrUtil.format("{} 业务异常 message:{} e:{}", note), msg, e);
            } else {
                log.error(StrUtil.format("{} 异常 message:{} e:{}", note), msg, e);
            }
            // 回滚已经执行完成的节点
            if (CollectionUtils.isEmpty(doneNode)) {
                throw e;
            } else {
                log.info("{} 异常情况下回滚任务开始", note);
                // 从队尾开始回滚
                rollbackTask(note, context, doneNode);
                // 继续向外抛
                throw e;
            }
        } finally {
            // 清空资源
            context.release();
        }
    }

    /**
     * 倒序回滚已执行节点
     *
     * @param note     描述
     * @param context  执行上下文
     * @param doneNode 已完成节点
     */
    private static <T extends IFlowContext> void rollbackTask(String note, T context, List<IFlowSyncRollTaskNode> doneNode) {
        // 反转最后一步优先回滚
        Collections.reverse(doneNode);
        // 执行回滚
        for (IFlowSyncRollTaskNode rollbackNode : doneNode) {
            // A failing rollback is logged and skipped so the rest are still undone, so
            // rollbackTask never throws. It also reverses the caller's list in place.
            try {
                rollbackNode.doRollbackTask(context);
            } catch (Exception e1) {
                log.error(StrUtil.format("{} 当前回滚任务异常 message:{} e:{}", note), e1.getMessage(), e1);
            }
        }
    }

    /**
     * 执行同步任务 不允许异步
     * 1、支持同步
     * 2、支持中断模式
     *
     * @param note    异常描述
     * @param context 任务上下文
     * @param nodes   任务节点
     * @throws Exception 统一向外抛
     */
    public static <T extends IFlowContext> void doSyncFlowTask(String note, T context, List<IFlowSyncTaskNode> nodes) throws Exception {
        try {
            for (IFlowSyncTaskNode syncNode : nodes) {
                syncNode.doTask(context);
            }
        } catch (Exception e) {
            doOnException(note, e);
        } finally {
            // 清空资源
            context.release();
        }
    }

    /**
     * 执行异步任务 不允许同步
     * 1、支持异步
     * 2、支持中断模式
     *
     * @param note       异常描述
     * @param threadPool 异步线程池
     * @param context    任务上下文
     * @param nodes      任务节点，执行后会被清空
     * @throws Exception 统一向外抛
     */
    public static <T extends IFlowContext> void doAsyncFlowTask(String note, ExecutorService threadPool, T context, List<IFlowASyncTaskNode> nodes) throws Exception {
        // Every node is submitted before any is awaited, so nodes may run concurrently on the
        // shared context. One failure does not cancel the others: allOf completes once all have
        // finished, then join throws. This runner does not call context.release().
        try {
            // 创建异步列表
            List<CompletableFuture> futureList = new ArrayList<>();
            // 执行所有异步任务
            for (IFlowASyncTaskNode asyncNode : nodes) {
                CompletableFuture future = CompletableFuture.runAsync(new Runnable() {
                    // @SneakyThrows lets the checked exception from doTask escape Runnable.run, so
                    // the future completes exceptionally.
                    @SneakyThrows
                    @Override
                    public void run() {
                        asyncNode.doTask(context);
                    }
                }, threadPool);
                futureList.add(future);
            }
            // join wraps a node's exception in CompletionException, so doOnException sees the
            // wrapper, not a BusinessException, and logs at error level.
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[]{})).join();
        } catch (Exception e) {
            doOnException(note, e);
        } finally {
            // 清空节点
            nodes.clear();
        }
    }

    /**
     * 只支持异步任务
     *
     * @param note       异常描述
     * @param threadPool 异步线程池
     * @param context    任务上下文
     * @param nodes      异步节点，执行后会被清空
     * @throws Exception 统一向外抛
     */
    private static <T extends IFlowContext> void doPartAsyncFlowTask(String note, ExecutorService threadPool, T context, List<IFlowTaskNode> nodes) throws Exception {
        // Clearing the batch list in finally lets doFlowTask refill it for the next run of async
        // nodes. An empty batch, which occurs when two sync nodes are adjacent, completes at once.
        try {
            // 创建异步列表
            List<CompletableFuture> futureList = new ArrayList<>();
            // 执行所有异步任务
            for (IFlowTaskNode asyncNode : nodes) {
                CompletableFuture future = CompletableFuture.runAsync(new Runnable() {
                    @SneakyThrows
                    @Override
                    public void run() {
                        asyncNode.doTask(context);
                    }
                }, threadPool);
                futureList.add(future);
            }
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[]{})).join();
        } catch (Exception e) {
            doOnException(note, e);
        } finally {
            // 清空节点
            nodes.clear();
        }
    }

    /**
     * 执行异常处理,并向上抛异常
     *
     * @param note 异常描述
     * @param e    异常
     * @throws Exception 原异常
     */
    private static void doOnException(String note, Exception e) throws Exception {
        // 打印异常堆栈与抛出的异常
        String msg = e.getMessage();
        // BusinessException is logged at warn and anything else at error; the original is rethrown
        // so callers see the same type.
        if (e instanceof BusinessException) {
            log.warn(StrUtil.format("{} 业务异常 message:{} e:{}", note), msg, e);
        } else {
            log.error(StrUtil.format("{} 异常 message:{} e:{}", note), msg, e);
        }
        // 继续向外抛出
        throw e;
    }
}
