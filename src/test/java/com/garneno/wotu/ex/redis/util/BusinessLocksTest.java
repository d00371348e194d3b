/*
 * Exercises the Redis business lock, the Redisson lock and AssertUtil. The Redis lock test runs a
 * business callback under a key and, inside it, tries the same key again. The Redisson test checks
 * that a callback's result or BusinessException comes back as a SingleResponse. The last test
 * checks what AssertUtil treats as empty.
 */
package com.garneno.wotu.ex.redis.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.cola.dto.SingleResponse;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.exception.BusinessException;
import com.garneno.wotu.ex.util.AssertUtil;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BusinessLocksTest extends ApplicationTest {
    @Autowired
    WotuRedisBusinessLock<String> redisLock;
    @Autowired
    WotuRedissonBusinessLock redissonLock;
    @Autowired
    WotuRedisMethodUtil redis;

    @Test
    void redisLockRunsOnceAndRefusesTheSameKeyWhileHeld() throws Exception {
        String key = "lock:" + UUID.randomUUID();
        String result = redisLock.tryLockBusinessKey(key, 1, "lock", () -> {
            // The same key is still held inside the callback, so this nested attempt is refused
            // with RedisLockException instead of running.
            assertThatThrownBy(() -> redisLock.tryLockBusinessKey(key, 1, "lock", () -> "twice"))
                    .isInstanceOf(RedisLockException.class).hasMessageContaining("获取锁失败");
            return "once";
        });
        assertThat(result).isEqualTo("once");
        // The key is gone once the callback returns, so the lock is released after the business
        // runs.
        assertThat(redis.get(key)).isNull();

        String retryKey = "lock:retry:" + UUID.randomUUID();
        assertThat(List.of(redisLock.checkRedisKeyRetry(retryKey, 1, 2, "lock"), redisLock.checkRedisKeyRetry(retryKey, 1, 2, "lock"),
                redisLock.checkRedisKeyRetry(retryKey, 1, 2, "lock"), redisLock.checkRedisKeyRetry(retryKey, 1, 2, "lock")))
                .containsExactly(true, true, true, false);
        redis.delete(retryKey);
    }

    @Test
    void redissonLockOnTheClusterWrapsTheBusinessResult() {
        String key = "lock:redisson:" + UUID.randomUUID();
        SingleResponse ok = redissonLock.tryLockAtchDog(key, "lock", () -> SingleResponse.of("done"));
        assertThat(ok.isSuccess()).isTrue();
        assertThat(ok.getData()).isEqualTo("done");

        SingleResponse failed = redissonLock.tryLockAtchDog(key, "lock", () -> {
            // AssertUtil.isEmpty throws BusinessException on the empty list, and the lock returns
            // it as a failed response carrying the default code and the message.
            AssertUtil.isEmpty(List.of(), "empty list");
            return SingleResponse.buildSuccess();
        });
        assertThat(failed.isSuccess()).isFalse();
        assertThat(failed.getErrCode()).isEqualTo(BusinessException.DEFAULT_CODE);
        assertThat(failed.getErrMessage()).isEqualTo("empty list");
    }

    @Test
    void assertUtilTellsEmptyFromFilledValuesOfEveryKind() throws Exception {
        // A blank string counts as empty, as do an empty list and empty arrays of primitive and
        // object elements. isEmpty throws on these, while isNotEmpty returns a present Optional.
        for (Object empty : new Object[]{" ", List.of(), new int[0], new String[0]}) {
            assertThatThrownBy(() -> AssertUtil.isEmpty(empty, "empty")).isInstanceOf(BusinessException.class);
            assertThat(AssertUtil.isNotEmpty(empty, "filled")).isPresent();
        }
        for (Object filled : new Object[]{"a", List.of(1), new int[]{1}, new String[]{"a"}}) {
            assertThat(AssertUtil.isEmpty(filled, "empty")).isPresent();
            assertThatThrownBy(() -> AssertUtil.isNotEmpty(filled, "filled")).isInstanceOf(BusinessException.class);
        }
    }
}
