/*
 * Tests the Redis-backed delay queue with ReminderTask, a task subclass that records its key in a
 * shared set when run. One test puts two tasks, cancels one, and checks that only the other runs
 * and both leave the Redis sorted set. The other writes a due entry straight into Redis, reloads
 * the queue from it, and checks the task runs as a ReminderTask.
 */
package com.garneno.wotu.ex;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.delayqueue.DelayQueueManager;
import com.garneno.wotu.ex.delayqueue.TaskBase;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class DelayQueueManagerTest extends ApplicationTest {
    /**
     * The set is concurrent because tasks run on queue threads, not the test thread.
     */
    static final Set<String> done = ConcurrentHashMap.newKeySet();

    /** A task of the program's own, in a package apart from the delay queue's. */
    public static class ReminderTask extends TaskBase {
        @Override
        public void exeTask() {
            done.add(getKey());
        }
    }

    @Autowired
    DelayQueueManager manager;
    @Autowired
    StringRedisTemplate redis;

    /**
     * Waits up to about 10 seconds (100 × 100 ms) for the key, then 1.5 seconds more so that the
     * Redis entry can be removed and a wrongly kept cancelled task would have had time to run.
     */
    private void awaitDone(String key) throws InterruptedException {
        for (int i = 0; i < 100 && !done.contains(key); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
    }

    @Test
    void dueTaskRunsOnceAndLeavesRedisWhileACancelledOneNeverRuns() throws Exception {
        String key = UUID.randomUUID().toString();
        String cancelled = UUID.randomUUID().toString();
        // Both tasks are due 300 ms after they are put.
        manager.put(manager.getDelayTask("ReminderTask", key, 300));
        manager.put(manager.getDelayTask("ReminderTask", cancelled, 300));
        String prefix = new ReminderTask().getKeyPrefix();
        // put records the task in the sorted set under the prefix as "ReminderTask_" plus its key.
        assertThat(redis.opsForZSet().score(prefix, "ReminderTask_" + key)).isNotNull();
        // remove reports true for a task that was queued.
        assertThat(manager.remove("ReminderTask", cancelled)).isTrue();

        awaitDone(key);
        assertThat(done).contains(key).doesNotContain(cancelled);
        assertThat(redis.opsForZSet().score(prefix, "ReminderTask_" + key)).isNull();
        assertThat(redis.opsForZSet().score(prefix, "ReminderTask_" + cancelled)).isNull();
    }

    @Test
    void aTaskLeftInRedisIsReloadedAsItsOwnClassAndRuns() throws Exception {
        String key = UUID.randomUUID().toString();
        String prefix = new ReminderTask().getKeyPrefix();
        // the entry put leaves in Redis for a task not yet run when the program stops
        redis.opsForZSet().add(prefix, "ReminderTask_" + key, System.currentTimeMillis() + 300);
        // initQueue rebuilds tasks from the entries under the prefix, and the class part of each
        // member, ReminderTask, decides which class runs.
        manager.initQueue(prefix);

        awaitDone(key);
        assertThat(done).contains(key);
        assertThat(redis.opsForZSet().score(prefix, "ReminderTask_" + key)).isNull();
    }
}
