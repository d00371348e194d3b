/*
 * Runs tasks through DistributedScheduler over Redis. A registered task must be run by Runner and
 * then appear in its slot's finished list. A task whose slot another worker holds in the Schedule
 * hash must wait until that hold is removed. Runner adds each id it runs to the shared set ran.
 */
package com.garneno.wotu.batch;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.CRC16Util;
import com.garneno.wotu.batch.task.LogicRunner;
import com.garneno.wotu.batch.task.TaskEntity;
import com.garneno.wotu.batch.task.TaskPriority;
import com.garneno.wotu.batch.task.TaskQueues;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class DistributedSchedulerTest extends ApplicationTest {
    /**
     * Static and thread-safe, so that runs on scheduler threads are visible to the test thread.
     */
    static final Set<String> ran = ConcurrentHashMap.newKeySet();

    public static class Runner implements LogicRunner {
        private TaskEntity entity;

        public void setEntity(TaskEntity entity) {
            this.entity = entity;
        }

        public TaskEntity getEntity() {
            return entity;
        }

        public void run() {
            ran.add(entity.getId());
        }
    }

    @Autowired
    DistributedScheduler scheduler;
    @Autowired
    StringRedisTemplate redis;

    @Test
    void registeredTaskIsGrabbedRunAndFinished() throws Exception {
        String id = UUID.randomUUID().toString();
        scheduler.register(new TaskEntity(id, TaskPriority.Low, Runner.class));
        // The slot is the CRC16 of the id modulo 10, giving one of ten slots; for example, a CRC
        // of 12345 gives slot 5. fin is that slot's finished list for Low priority.
        String fin = Utils.keyFor(TaskPriority.Low, TaskQueues.Task, CRC16Util.crc16(id.getBytes()) % 10, TaskQueues.TaskFin);
        // Polls up to 100 times at 100 ms intervals, about 10 s in all, until the task has both
        // run and been recorded as finished.
        for (int i = 0; i < 100 && !(ran.contains(id) && redis.opsForList().range(fin, 0, -1).toString().contains(id)); i++) {
            Thread.sleep(100);
        }
        assertThat(ran).contains(id);
        assertThat(redis.opsForList().range(fin, 0, -1).toString()).contains(id);
    }

    @Test
    void aSlotHeldByAnotherWorkerIsLeftToThatWorker() throws Exception {
        String id;
        do {
            id = UUID.randomUUID().toString();
        } while (CRC16Util.crc16(id.getBytes()) % 10 != 5);
        // Marks slot 5 as held by a worker named second-worker, so this scheduler must not run
        // tasks in it.
        redis.boundHashOps(TaskQueues.Schedule).put("second-worker", "5");
        try {
            // Gives the scheduler time to see the hold before the task is registered.
            Thread.sleep(300);
            scheduler.register(new TaskEntity(id, TaskPriority.High, Runner.class));
            Thread.sleep(1000);
            assertThat(ran).doesNotContain(id);
        } finally {
            // Removing the hold in finally frees the slot even if the assert fails; once it is
            // freed, the polling below expects the task to run.
            redis.boundHashOps(TaskQueues.Schedule).delete("second-worker");
        }
        for (int i = 0; i < 100 && !ran.contains(id); i++) {
            Thread.sleep(100);
        }
        assertThat(ran).contains(id);
    }
}
