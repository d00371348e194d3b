/*
 * Runs delayed tasks on a timer and keeps a copy of each pending one in Redis so work survives a
 * restart and is shared across nodes. put and remove change a Redis sorted set and the in-memory
 * DelayQueue together. At startup, start reloads the sorted set into the queue and launches one
 * worker loop. The worker takes each due task, takes a cluster lock for it through
 * DelayQueueRedisLock, and runs it only if its Redis member still exists. After a successful run
 * the worker deletes that member, so a member left behind marks work not yet done.
 */
package com.garneno.wotu.ex.delayqueue;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ex.thread.ThreadPoolContainer;
import com.garneno.wotu.ex.util.ImplClassUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Component;

@ConditionalOnProperty("defaultCoreThreadNum.big")
@Component
public class DelayQueueManager {

    private static final Logger log = LoggerFactory.getLogger(DelayQueueManager.class);

    /**
     * 延迟队列
     */
    private DelayQueue<DelayTask> delayQueue = new DelayQueue<>();

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private DelayQueueRedisLock delayQueueRedisLock;


    @Autowired
    protected ThreadPoolContainer threadPoolContainer;

    /**
     * 加入延时队列
     *
     * @param task
     */
    public void put(DelayTask task) {
        log.info("加入延时任务：{}", task);
        // The Redis record is a sorted set named by the task's key prefix, with member
        // "taskType_key" and score getExpire(); initQueue reads that score back as an
        // epoch-millisecond run time, and processTask looks up this member to decide whether the
        // task still needs to run.
        stringRedisTemplate.opsForZSet().add(task.getData().getKeyPrefix(), task.getData().getTaskType() + "_" + task.getData().getKey(), task.getExpire());
        delayQueue.put(task);
    }

    /**
     * 取消延时队列
     *
     * @param task
     * @return
     */
    public boolean remove(DelayTask task) {
        log.info("取消延时任务：{}", task);
        stringRedisTemplate.opsForZSet().remove(task.getData().getKeyPrefix(), task.getData().getTaskType() + "_" + task.getData().getKey());
        return delayQueue.remove(task);
    }


    /**
     * 取消延时队列
     *
     * @param taskType
     * @param taskid
     * @return
     */
    public boolean remove(String taskType, String taskid) {
        // The expire of 0 only fills the constructor; the Redis member removed is built from the
        // task type and key alone.
        return remove(getDelayTask(taskType, taskid, 0L));
    }

    /**
     * 从redis 中 将未完成的任务重新加载
     *
     * @param keyPrefix
     */
    public void initQueue(String keyPrefix) {
        try {
            // The score range 0 to Long.MAX_VALUE selects every member with a non-negative score;
            // the descending order does not matter because the DelayQueue reorders tasks by delay.
            Set<ZSetOperations.TypedTuple<String>> msgSet = stringRedisTemplate.opsForZSet().reverseRangeByScoreWithScores(keyPrefix, 0, Long.MAX_VALUE);

            for (ZSetOperations.TypedTuple<String> row : msgSet) {

                String taskKey = row.getValue();
                long exeTime = Conv.asLong(row.getScore());
                // The split limit of 2 cuts at the first underscore only, so "ORDER_a_1" gives
                // type "ORDER" and key "a_1"; a member with no underscore makes taskKeys[1] throw,
                // which ends the whole load in the catch below.
                String[] taskKeys = taskKey.split("_", 2);
                String taskType = taskKeys[0];
                String key = taskKeys[1];

                // Example: with a score of now + 5000 the task waits 5000 ms; with a score of now
                // - 3000 the result is -3000, so overdue tasks are given 1000 ms and run shortly
                // after loading.
                long expire = exeTime - System.currentTimeMillis();
                if (expire <= 0) {
                    expire = 1000;
                }

                delayQueue.put(getDelayTask(taskType, key, expire));
            }
        }catch (Exception e){
            log.error("初始化延时队列加载未完成数据失败 message:{} exception:{}",e.getMessage(),e);
        }
    }

    @SneakyThrows
    public DelayTask getDelayTask(String taskType, String key, long expire) {
        TaskBase taskBase = new TaskBase();

        // Each call creates one instance of every TaskBase subclass through its no-argument
        // constructor. The last one whose task type matches, ignoring case, is used; with no match
        // a plain TaskBase carries the key.
        List<Class<?>> allAssignedClass = ImplClassUtil.getAllAssignedClass(TaskBase.class);

        for (Class<?> assignedClass : allAssignedClass) {
            TaskBase tmp = (TaskBase)assignedClass.getDeclaredConstructor().newInstance();
            if (taskType.equalsIgnoreCase(tmp.getTaskType())) {
                taskBase = tmp;
            }
        }

        taskBase.setKey(key);
        return new DelayTask(taskBase, expire);
    }

    /**
     * 启动时从redis重新加载未完成的任务，并在big线程池中启动执行线程
     */
    @PostConstruct
    public void start() {
        // The key prefix comes from a fresh TaskBase, so only members stored under that base
        // prefix are reloaded.
        initQueue(new TaskBase().getKeyPrefix());
        threadPoolContainer.getThreadPool(ThreadPoolContainer.DEFAULT_BIG_THREAD_NUM).execute(this::excuteThread);
    }

    /**
     * sleep 1s 之后获取任务
     */
    protected void excuteThread() {
        try {
            while (true) {
                // The one-second sleep comes before each blocking take, so even tasks that are
                // already due start at least a second apart; an interrupt ends the loop for good.
                TimeUnit.SECONDS.sleep(1L);
                DelayTask task = delayQueue.take();
                log.info("excuteThread task {}",JSON.toJSONString(task));
                processTask(task);
            }
        } catch (InterruptedException e) {
            log.error(" 延时任务执行线程 excuteThread error message:{} exception:{}", e.getMessage(), e);
        }
    }


    private void processTask(DelayTask task) {
        // 获取当前集群 锁
        String lockKey = task.getData().getKeyLockPrefix() + task.getData().getTaskType() + ":" + task.getData().getKey();

        log.info("processTask lockKey:{}", lockKey);
        String expiredTime = null;

        try {
            // The lock value is now + 10000 ms, and the wait for the lock is about five seconds;
            // the same value is passed to unLock in the finally block so only this holder's lock
            // is deleted.
            expiredTime = delayQueueRedisLock.getLock(lockKey, 10000L, 5);
            // 任务已被其他节点执行并删除，则跳过
            if (stringRedisTemplate.opsForZSet().score(task.getData().getKeyPrefix(), task.getData().getTaskType() + "_" + task.getData().getKey()) == null) {
                log.info("延时任务已执行，跳过：{}", task);
                return;
            }
            // The member is removed only after exeTask returns, so a task that throws keeps its
            // member in Redis and is loaded again by the next initQueue.
            log.info("执行延时任务：{} expiredTime:{}", task, expiredTime);
            //trycatch处理
            task.getData().exeTask();

            // 删除key
            stringRedisTemplate.opsForZSet().remove(task.getData().getKeyPrefix(), task.getData().getTaskType() + "_" + task.getData().getKey());
        } catch (Exception e) {
            log.error("执行延时任务异常：" + task.toString(), e);
        } finally {
            log.info("finally 清除锁：lockKey:{} expiredTime:{}", lockKey, expiredTime);
            //操作redis的在Finally手动释放锁
            // 执行成功 释放锁 抛异常释放锁
            delayQueueRedisLock.unLock(lockKey, expiredTime);
        }


    }
}
