/*
 * Guards business code with Redis keys used as expiring locks, through a helper that offers
 * set-if-absent with expiry, get, increment and delete. Two lock methods wrap a caller's callback.
 * One tries once and fails at once if the key is taken. The other makes up to 100 attempts and
 * runs its callback as soon as a condition holds or the key can be set. A third method uses a key
 * as an expiring counter that caps retries.
 */
package com.garneno.wotu.ex.redis.util;

import cn.hutool.core.util.StrUtil;

import com.garneno.wotu.Conv;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Redis 业务锁
 *
 */
@Component
public class WotuRedisBusinessLock<T> {

    private static final Logger log = LoggerFactory.getLogger(WotuRedisBusinessLock.class);

    @Autowired
    private WotuRedisMethodUtil wotuRedisMethodUtil;

    /**
     * Runs the callback only if this call creates the key; a concurrent caller gets
     * RedisLockException REDIS_LOCK_FAILED instead of waiting. The key expires after timeOutMinute
     * minutes, so a callback running longer loses exclusivity.
     */
    public T tryLockBusinessKey(String redisKey, int timeOutMinute, String note, IBusinessCallback<T> businessCallback) throws Exception {
        // check
        if (StringUtils.isBlank(redisKey)) {
            throw new RedisLockException("redisKey为空");
        }
        T t = null;
        boolean isNoExist = false;
        // A fresh random value marks this call as owner, so release can tell its own key from one
        // set by another caller after expiry.
        String lockValue = UUID.randomUUID().toString();
        try {
            // REDIS锁,占用timeOutMinute分钟
            log.info("RedisBusinessLock redisKey: {} ", redisKey);
            // 等同于setnx
            isNoExist = wotuRedisMethodUtil.setIfAbsent(redisKey, lockValue, timeOutMinute, TimeUnit.MINUTES);
            if (!isNoExist) {
                // 获取锁失败
                String errMsg = StrUtil.format("{} 获取锁失败 redisKey: {}", note, redisKey);
                // Caught by the RedisLockException handler below and rethrown; isNoExist is still
                // false, so finally releases nothing.
                throw new RedisLockException("REDIS_LOCK_FAILED", errMsg);
            }
            log.info("{} 尝试获取锁成功 redisKey: {}", note, redisKey);

            // 业务代码开始
            t = businessCallback.doBusiness();
            // 业务代码结束
        } catch (RedisLockException redisLockException) {
            // 业务异常,注意错误提示
            log.warn(StrUtil.format("{} 业务异常 redisKey: {} message:{} stackTrace:{} exception:{}", note, redisKey)
                    , redisLockException.getMessage(), RedisLockException.getTrace(redisLockException)
                    , redisLockException);
            throw redisLockException;
        } catch (Exception e) {
            // 程序异常
            log.error(StrUtil.format("{} 异常 redisKey: {} message:{} stackTrace:{} exception:{}", note, redisKey),
                    e.getMessage(), RedisLockException.getTrace(e), e);
            throw e;
        } finally {
            if (isNoExist) {
                // 释放锁
                try {
                    // 删除redis锁
                    if (lockValue.equals(wotuRedisMethodUtil.get(redisKey))) {
                        wotuRedisMethodUtil.delete(redisKey);
                    }
                    log.info("{} 释放锁成功 redisKey: {}", note, redisKey);
                } catch (Exception e) {
                    // 释放REDIS锁异常
                    log.error(StrUtil.format("{} 释放锁异常 redisKey: {} message:{} stackTrace:{} exception:{}", note, redisKey),
                            e.getMessage(), RedisLockException.getTrace(e), e);
                    // An exception thrown here leaves the finally block and takes the place of any
                    // exception from the business callback.
                    throw e;
                }
            }
        }
        return t;
    }

    /**
     * 设置retryCountMax后, 返回true开始执行重试
     * @param redisKey
     * @param timeOutHours
     * @param retryCountMax
     * @param note
     */
    public boolean checkRedisKeyRetry(String redisKey, int timeOutHours, int retryCountMax, String note) throws Exception {
        if (StringUtils.isBlank(redisKey)) {
            throw new RedisLockException("redisKey为空");
        }
        log.info("redisKey: {} ", redisKey);
        // 第一次设置,失败重试或者最后一次重试,不重置
        Boolean result = wotuRedisMethodUtil.setIfAbsent(redisKey, 0, timeOutHours, TimeUnit.HOURS);
        if (!result) {
            int retryCount = Conv.asInteger(wotuRedisMethodUtil.get(redisKey));
            // 当前重试次数
            log.info("{} redisKey: {} retryCount:{}", note, redisKey, retryCount);
            if (retryCount >= retryCountMax) {
                // 大于最大重试次数
                log.warn("{} redisKey: {} retryCount >= retryCountMax retryCount:{} retryCountMax:{}"
                        , note, redisKey, retryCount, retryCountMax);
                return false;
            } else {
                // 未达到最大重试次数增加一次重试次数
                wotuRedisMethodUtil.incrBy(redisKey, 1L);
            }
        }
        return true;
    }

    /**
     * 尝试锁定,或者优先执行
     * @param redisKey
     * @param timeOutMinute
     * @param waitTime 重试时间
     * @param timeUnit
     * @param note
     * @param businessAndConditionCallback
     */
    public T tryLockWaitOrCondition(String redisKey, int timeOutMinute, long waitTime, TimeUnit timeUnit, String note, IBusinessAndConditionCallback<T> businessAndConditionCallback) throws Throwable {
        // check
        if (StringUtils.isBlank(redisKey)) {
            throw new RedisLockException("redisKey为空");
        }
        T t = null;
        // 初始化
        boolean noDone = true;
        boolean isNoExist = false;
        // Each attempt first asks getCondition, and true runs doBusiness without touching Redis.
        // Otherwise it tries to set the key, with its own name as value, for timeOutMinute
        // minutes. On failure it sleeps waitTime before retrying, so the worst wait is about 100 ×
        // waitTime.
        for (int i = 0; i < 100; i++) {
            try {
                // 优先处理条件
                boolean priorityCondition = businessAndConditionCallback.getCondition();
                if (priorityCondition) {
                    // 优先条件,不进入后续逻辑
                    log.info("{} 满足优先条件", note);
                    t = businessAndConditionCallback.doBusiness();
                    noDone = false;
                    break;
                }
                // REDIS锁,占用timeOutMinute分钟
                log.info("RedisBusinessLock redisKey: {} ", redisKey);
                // 等同于setnx
                isNoExist = wotuRedisMethodUtil.setIfAbsent(redisKey, redisKey, timeOutMinute, TimeUnit.MINUTES);
                if (isNoExist) {
                    // 获取锁
                    log.info("{} 尝试获取锁成功 redisKey: {} isNoExist:{} priorityCondition:{} ", note, redisKey, isNoExist, priorityCondition);
                    // 业务代码开始
                    t = businessAndConditionCallback.doBusiness();
                    noDone = false;
                    // 业务代码结束
                    // 结束循环
                    break;
                }
                // 获取锁失败
                String errMsg = StrUtil.format("{} 获取锁失败 redisKey: {}", note, redisKey);
                log.warn("{} 等待重试", errMsg);
                // 等待一段时间后重试
                timeUnit.sleep(waitTime);
            } catch (RedisLockException redisLockException) {
                // 业务异常,注意错误提示
                log.warn(StrUtil.format("{} 业务异常 redisKey: {} message:{} stackTrace:{} exception:{}", note, redisKey)
                        , redisLockException.getMessage(), RedisLockException.getTrace(redisLockException)
                        , redisLockException);
                throw redisLockException;
            } catch (Exception e) {
                // 程序异常
                log.error(StrUtil.format("{} 异常 redisKey: {} message:{} stackTrace:{} exception:{}", note, redisKey),
                        e.getMessage(), RedisLockException.getTrace(e), e);
                throw e;
            } finally {
                // 是否释放锁
                if (isNoExist) {
                    // 释放锁
                    try {
                        // 删除redis锁
                        wotuRedisMethodUtil.delete(redisKey);
                        log.info("{} 释放锁成功 redisKey: {}", note, redisKey);
                    } catch (Exception e) {
                        // 释放REDIS锁异常
                        log.error(StrUtil.format("{} 释放锁异常 redisKey: {} message:{} stackTrace:{} exception:{}", note, redisKey),
                                e.getMessage(), RedisLockException.getTrace(e), e);
                        throw e;
                    }
                }
            }
        }
        if (noDone) {
            String errMsg = StrUtil.format("{} 获取锁失败超过最大重试次数100 redisKey: {}", note, redisKey);
            throw new RedisLockException("REDIS_LOCK_FAILED", errMsg);
        }
        return t;
    }

    public interface IBusinessCallback<T> {
        T doBusiness() throws Exception;
    }

    /**
     * getCondition is asked before each lock attempt; doBusiness runs at most once per call.
     */
    public interface IBusinessAndConditionCallback<T> {
        boolean getCondition() throws Throwable;

        T doBusiness() throws Throwable;
    }
}
