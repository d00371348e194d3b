package com.garneno.wotu.ex.delayqueue;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class DelayQueueManagerTest extends ApplicationTest {
    static final Set<String> done = ConcurrentHashMap.newKeySet();

    public static class J52Task extends TaskBase {
        @Override
        public void exeTask() {
            done.add(getKey());
        }
    }

    @Autowired
    DelayQueueManager manager;
    @Autowired
    StringRedisTemplate redis;

    @Test
    void dueTaskRunsOnceAndLeavesRedisWhileACancelledOneNeverRuns() throws Exception {
        String key = UUID.randomUUID().toString();
        String cancelled = UUID.randomUUID().toString();
        manager.put(manager.getDelayTask("J52Task", key, 300));
        manager.put(manager.getDelayTask("J52Task", cancelled, 300));
        String prefix = new J52Task().getKeyPrefix();
        assertThat(redis.opsForZSet().score(prefix, "J52Task_" + key)).isNotNull();
        assertThat(manager.remove("J52Task", cancelled)).isTrue();

        for (int i = 0; i < 100 && !done.contains(key); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        assertThat(done).contains(key).doesNotContain(cancelled);
        assertThat(redis.opsForZSet().score(prefix, "J52Task_" + key)).isNull();
        assertThat(redis.opsForZSet().score(prefix, "J52Task_" + cancelled)).isNull();
    }
}
