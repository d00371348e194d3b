/*
 * Checks two things. ParallerCollectManager splits data into batches on a pool from
 * ThreadPoolContainer. FlowTaskManager runs steps in order and undoes the finished ones when one
 * fails. Step records each run and undo in a shared list, so the order of calls can be asserted.
 */
package com.garneno.wotu.ex.thread;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.exception.BusinessException;
import com.garneno.wotu.ex.flowtask.FlowTaskManager;
import com.garneno.wotu.ex.flowtask.IFlowContext;
import com.garneno.wotu.ex.flowtask.IFlowSyncRollTaskNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ThreadManagersTest extends ApplicationTest {
    @Autowired
    ThreadPoolContainer container;
    @Autowired
    ParallerCollectManager<Integer, String> collector;

    @Test
    void parallelCollectFillsEveryBatchOnANamedPool() {
        ExecutorService pool = container.getThreadPool(ThreadPoolContainer.DEFAULT_MIDDLE_THREAD_NUM);
        List<Integer> data = IntStream.range(0, 25).boxed().collect(Collectors.toList());
        // Twenty-five items in batches of 10 give batches 1 to 3. Item 0 lands in batch 1 and item
        // 24 in batch 3, and every mapped item is returned.
        List<String> out = collector.parallerCollectData(pool, "collect", data, 10,
                (batch, batchNum) -> batch.stream().map(i -> batchNum + ":" + i).collect(Collectors.toList()));
        assertThat(out).hasSize(25).contains("1:0", "3:24");
        // The pool fetched by name now appears in the container's pool information.
        assertThat(container.getThreadPoolInfo()).containsKey(ThreadPoolContainer.DEFAULT_MIDDLE_THREAD_NUM);
        // A null pool is refused with BusinessException.
        assertThatThrownBy(() -> collector.parallerCollectData(null, "collect", data, 10, (b, n) -> List.of()))
                .isInstanceOf(BusinessException.class);
    }

    static class Step implements IFlowSyncRollTaskNode<IFlowContext> {
        final String name;
        final boolean fail;
        final List<String> log;

        Step(String name, boolean fail, List<String> log) {
            this.name = name;
            this.fail = fail;
            this.log = log;
        }

        public boolean getRollback() {
            return false;
        }

        public void doTask(IFlowContext context) throws Exception {
            if (fail) {
                throw new BusinessException(name);
            }
            log.add("do " + name);
        }

        public void doRollbackTask(IFlowContext context) {
            log.add("undo " + name);
        }
    }

    @Test
    void failedFlowUndoesTheDoneStepsLastFirst() {
        List<String> log = new ArrayList<>();
        List<IFlowSyncRollTaskNode> nodes = List.of(new Step("a", false, log), new Step("b", false, log), new Step("c", true, log));
        // The context's single method appends released, which shows when the manager calls it.
        IFlowContext context = () -> log.add("released");
        assertThatThrownBy(() -> FlowTaskManager.doSyncRollFlowTask("collect", context, nodes))
                .isInstanceOf(BusinessException.class).hasMessage("c");
        // c fails before logging, so only a and b are undone, last first. The context is called
        // after the rollback, and the step's exception reaches the caller.
        assertThat(log).containsExactly("do a", "do b", "undo b", "undo a", "released");
    }
}
