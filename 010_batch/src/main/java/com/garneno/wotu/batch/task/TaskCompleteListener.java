/*
 * Records how each finished task ended and releases this host's slot claim on stop. A success
 * pushes the task's JSON onto the finished list for its priority and slot; a failure pushes it
 * back onto the task queue it came from.
 */
package com.garneno.wotu.batch.task;

import com.garneno.wotu.CRC16Util;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.batch.ISchedulerListener;
import com.garneno.wotu.batch.RedisTaskStore;
import com.garneno.wotu.batch.Utils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class TaskCompleteListener implements ISchedulerListener {
    private static final Logger log = LoggerFactory.getLogger(TaskCompleteListener.class);
    @Autowired
    private StringRedisTemplate redis;

    @Override
    public void onComplete(TaskContext ctx) {
        String json = YvanUtil.toJsonWithType(ctx.task().getEntity());
        // Modulo 10 matches the default RedisTaskStore.slotSize, so while that stays 10 the result
        // lands in the slot saveTask chose.
        int slot = CRC16Util.crc16(ctx.task().getId().getBytes()) % 10;
        if (ctx.error() == null) {
            redis.boundListOps(Utils.keyFor(ctx.task().getEntity().getPriority(),
                    TaskQueues.Task, slot, TaskQueues.TaskFin)).leftPush(json);
            // The finished list expires an hour after its last push.
            redis.expire(Utils.keyFor(ctx.task().getEntity().getPriority(), TaskQueues.Task, slot, TaskQueues.TaskFin), 1, TimeUnit.HOURS);
        } else {
            // Pushed on the left, as in saveTask, so the retry runs after the tasks already
            // waiting there.
            redis.boundListOps(Utils.keyFor(ctx.task().getEntity().getPriority(), TaskQueues.Task, slot)).leftPush(json);
        }
    }

    @Override
    public void onStop() {
        // Frees this host's slot so getNextSlot on other workers can claim it.
        redis.boundHashOps(TaskQueues.Schedule).delete(RedisTaskStore.ip);
    }
}
