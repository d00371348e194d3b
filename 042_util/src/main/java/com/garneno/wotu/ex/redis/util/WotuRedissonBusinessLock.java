/*
 * Runs a caller's callback while holding a Redisson distributed lock taken without a lease time,
 * so Redisson's watchdog keeps renewing it instead of letting it expire at a fixed time. The
 * caller waits up to a given number of seconds, 30 in the shorter overload. If the lock stays
 * taken, the call throws RedisLockException REDISSON_LOCK_TIMEOUT. Failures are logged and
 * rethrown, and the lock is released in finally only if it was acquired.
 */
package com.garneno.wotu.ex.redis.util;

import cn.hutool.core.util.StrUtil;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Redis 业务锁
 *
 */
public class WotuRedissonBusinessLock<T> {

    private static final Logger log = LoggerFactory.getLogger(WotuRedissonBusinessLock.class);

    /**
     * The class has no component annotation, so these fields are filled only if Spring manages the
     * instance; one built with new has them null.
     */
    @Autowired
    private RedissonClient redissonClient;
    @Autowired
    private WotuRedisMethodUtil wotuRedisMethodUtil;

    /**
     * 默认尝试获取锁的等待秒数
     */
    public static final Integer TRY_LOCK_SECONDS = 30;

    /**
     * 默认 30 秒
     *
     * @param redisssonKey
     * @param note
     * @param businessCallback
     * @return
     * @throws Exception
     */
    public T tryLockAtchDog(String redisssonKey, String note, IBusinessCallback<T> businessCallback) throws Exception {
        return tryLockAtchDog(redisssonKey, note, businessCallback, TRY_LOCK_SECONDS);
    }

    /**
     * 开启 看门狗机制的分布式高并发锁定，最多等待 tryLockSeconds 秒
     */
    public T tryLockAtchDog(String redisssonKey, String note, IBusinessCallback<T> businessCallback, Integer tryLockSeconds) throws Exception {
        // check
        if (StringUtils.isBlank(redisssonKey)) {
            throw new RedisLockException("redisssonKey为空");
        }
        T t = null;
        // REDIS锁,未指定持有时间，由看门狗机制自动续锁
        RLock lock = redissonClient.getLock(redisssonKey);
        boolean tryResult = false;
        try {
            // Blocks up to tryLockSeconds; Redisson locks are reentrant, so a thread already
            // holding this key succeeds at once.
            tryResult = lock.tryLock(tryLockSeconds, TimeUnit.SECONDS);
            if (!tryResult) {
                // 等待时间内未获取到锁，说明锁被长时间占用了 抛出异常提示
                String errMsg = StrUtil.format("{} 尝试获取锁超时，操作失败 redisssonKey:{}", note, redisssonKey);
                throw new RedisLockException("REDISSON_LOCK_TIMEOUT", errMsg);
            }
            log.info("{} 尝试获取锁成功 redisssonKey: {}", note, redisssonKey);
            // 业务代码开始
            t = businessCallback.doBusiness();
            // 业务代码结束
        } catch (RedisLockException businessException) {
            // 业务异常,注意错误提示
            log.warn(StrUtil.format("{} 业务异常 redisssonKey: {} message:{} stackTrace:{} exception:{}", note, redisssonKey)
                    , businessException.getMessage(), RedisLockException.getTrace(businessException)
                    , businessException);
            throw businessException;
        } catch (Exception e) {
            // 程序异常
            log.error(StrUtil.format("{} 异常 redisssonKey: {} message:{} stackTrace:{} exception:{}", note, redisssonKey),
                    e.getMessage(), RedisLockException.getTrace(e), e);
            throw e;
        } finally {
            //是否释放锁
            if (tryResult) {
                try {
                    //主动释放锁
                    lock.unlock();
                    log.info("{} 释放锁成功 redisssonKey: {}", note, redisssonKey);
                } catch (Exception e) {
                    log.error(StrUtil.format("{} 释放锁异常 redisssonKey: {} message:{} stackTrace:{} exception:{}", note, redisssonKey),
                            e.getMessage(), RedisLockException.getTrace(e), e);
                    throw e;
                }
            }
        }
        return t;
    }


    public interface IBusinessCallback<T> {
        T doBusiness() throws Exception;
    }


}
