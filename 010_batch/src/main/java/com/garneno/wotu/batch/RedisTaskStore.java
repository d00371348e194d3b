/*
 * Keeps task queues in Redis as lists, one for each priority and slot (0 to slotSize-1). saveTask
 * pushes a task's JSON into the slot given by the CRC16 of its id. A worker, named by its host IP,
 * claims a slot in the shared Schedule hash. grabTask pops from that slot's High, Normal and Low
 * lists in turn, and moves on to the next slot when all three are empty. Both the claims and the
 * processing lists expire an hour after their last refresh.
 */
package com.garneno.wotu.batch;

import com.garneno.wotu.CRC16Util;
import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.batch.task.Task;
import com.garneno.wotu.batch.task.TaskEntity;
import com.garneno.wotu.batch.task.TaskPriority;
import com.garneno.wotu.batch.task.TaskQueues;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisTaskStore {
    private static final Logger log = LoggerFactory.getLogger(RedisTaskStore.class);

    /**
     * Set by the constructor and used as this worker's field in the Schedule hash;
     * TaskCompleteListener.onStop reads it.
     */
    public static String ip;
    public static Integer slotSize = 10;
    @Autowired
    private StringRedisTemplate redis;
    public List<ISchedulerListener> listeners = new ArrayList<>();

    public RedisTaskStore() throws UnknownHostException {
        InetAddress addr = InetAddress.getLocalHost();
        ip = addr.getHostAddress();
    }

    public void saveTask(TaskEntity task) {
        // Example: a CRC16 of 12345 with slotSize 10 gives slot 5.
        Integer slot = CRC16Util.crc16(task.getId().getBytes()) % slotSize;
        String json = YvanUtil.toJsonWithType(task);
        // Pushing on the left while grabTask pops from the right keeps each list first-in,
        // first-out.
        redis.boundListOps(Utils.keyFor(task.getPriority(), TaskQueues.Task, slot)).leftPush(json);
    }

    public Task grabTask() {
        String queue = getSlot();
        int tried = 0;

        do {
            // RPOPLPUSH is atomic, so no two workers get the same item, and the item stays in the
            // processing list while it runs.
            String item = redis.opsForList().rightPopAndLeftPush(
                    Utils.keyFor(TaskPriority.High, TaskQueues.Task, queue),
                    Utils.keyFor(TaskPriority.High, TaskQueues.Task, queue, TaskQueues.TaskProcess));
            if (item != null) {
                redis.expire(Utils.keyFor(TaskPriority.High, TaskQueues.Task, queue, TaskQueues.TaskProcess), 1, TimeUnit.HOURS);
                TaskEntity t = YvanUtil.jsonToObjWithType(item, TaskEntity.class);
                return new Task(t, listeners);
            }
            // Normal is tried only when this slot's High list is empty; Low waits for both.
            item = redis.opsForList().rightPopAndLeftPush(
                    Utils.keyFor(TaskPriority.Normal, TaskQueues.Task, queue),
                    Utils.keyFor(TaskPriority.Normal, TaskQueues.Task, queue, TaskQueues.TaskProcess));
            if (item != null) {
                redis.expire(Utils.keyFor(TaskPriority.Normal, TaskQueues.Task, queue, TaskQueues.TaskProcess), 1, TimeUnit.HOURS);
                TaskEntity t = YvanUtil.jsonToObjWithType(item, TaskEntity.class);
                return new Task(t, listeners);
            }
            item = redis.opsForList().rightPopAndLeftPush(
                    Utils.keyFor(TaskPriority.Low, TaskQueues.Task, queue),
                    Utils.keyFor(TaskPriority.Low, TaskQueues.Task, queue, TaskQueues.TaskProcess));
            if (item != null) {
                redis.expire(Utils.keyFor(TaskPriority.Low, TaskQueues.Task, queue, TaskQueues.TaskProcess), 1, TimeUnit.HOURS);
                TaskEntity t = YvanUtil.jsonToObjWithType(item, TaskEntity.class);
                return new Task(t, listeners);
            }
            // getNextSlot also rewrites this worker's claim, so the next grabTask starts where
            // this search ended.
            queue = getNextSlot(Conv.asInteger(queue));
        } while (++tried < slotSize);
        return null;
    }

    /**
     * A first call has no claim yet, so it hashes the IP and takes the next free slot after that
     * one. Example: hash slot 3, with 4 and 5 held, yields 6.
     */
    private String getSlot() {
        //获取该worker所在的slot，不存在就重新分配一个
        if (!redis.boundHashOps(TaskQueues.Schedule).hasKey(ip)) {
            //ip算的crc16在0-slotSize之间，就为该worker分配个slot
            Integer slot = CRC16Util.crc16(ip.getBytes()) % slotSize;
            getNextSlot(Conv.asInteger(slot));
        }
        String slot = redis.boundHashOps(TaskQueues.Schedule).get(ip).toString();
        return slot;
    }

    private String getNextSlot(Integer slot) {
        //获取下一个slot位置
        Integer ret = (slot + 1) % slotSize;
        List<Object> ids = redis.boundHashOps(TaskQueues.Schedule).values();

        int tries = 0;
        // Skips any slot that appears among the hash's values, this worker's own included. When
        // all are held, ten steps wrap back to slot+1, so two workers share it.
        while (ids.contains(ret.toString()) && tries++ < slotSize) {
            ret = (ret + 1) % slotSize;
        }

        redis.boundHashOps(TaskQueues.Schedule).put(ip, ret.toString());
        // The TTL covers the whole hash, and every claim or move renews it.
        redis.expire(TaskQueues.Schedule, 1, TimeUnit.HOURS);
        return ret.toString();
    }
}
