/*
 * Guards business code with a plain Redis set-if-absent lock and tracks retry counts with an
 * expiring counter. tryLockBusinessKey writes a per-call token under a key formatted from a
 * template and an id, and runs the callback only if that write succeeded. It turns exceptions into
 * failure responses and afterward deletes the key only if it still holds the same token.
 * checkRedisKeyRetry creates a counter at 0 on first sight and increments it on later calls until
 * a maximum is reached. Every Redis call goes through WotuRedisMethodUtil.
 */
package com.garneno.wotu.ex.redis.util;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ex.exception.BusinessException;
import com.alibaba.cola.dto.SingleResponse;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 获取SETNX锁
 */
@ConditionalOnProperty("spring.redis.cluster.nodes")
@Component
public class WotuRedisBusinessLock {
    private static final Logger log = LoggerFactory.getLogger(WotuRedisBusinessLock.class);

    @Autowired
    private WotuRedisMethodUtil wotuRedisMethodUtil;

    /**
     * SETNX锁添加业务
     *
     * @param redisKeyFmt              redis的可锁被对象的键的格式化参数
     * @param businessKeyId            标的键(值)id
     * @param timeOutMinutes           超过这个时间自动释放，防止死锁
     * @param note                     调用的位置
     */
    public SingleResponse tryLockBusinessKey(String redisKeyFmt, String businessKeyId, int timeOutMinutes,
                                             String note, IBusinessCallback iBusinessCallback) {
        SingleResponse rsp = SingleResponse.buildSuccess();
        // Stays false if the set-if-absent call throws, so the finally block only releases a key
        // this call wrote.
        boolean isNoExist = false;
        // redisKeyFmt holds a {} placeholder for businessKeyId. The key's value is a token unique to this call.
        String redisKey = StrUtil.format(redisKeyFmt, businessKeyId);
        // A fresh random value ties the key to this call, so the release step can tell whether the
        // key is still ours.
        String lockToken = UUID.randomUUID().toString();
        try {
            log.info("RedisBusinessLock redisKey:{} ", redisKey);

            // 1. 在redis中，如果redisKey不存在，则创建并返回成功; 如果redisKey存在，则返回失败
            isNoExist = wotuRedisMethodUtil.setIfAbsent(redisKey, lockToken,
                    timeOutMinutes, TimeUnit.MINUTES);
            if (isNoExist) {
                log.info("{} 尝试获取锁成功 redisKey:{}", note, redisKey);
                // 2. 执行相关的业务代码
                rsp = iBusinessCallback.doBusiness();
            } else {
                log.warn("{} 获取锁失败 redisKey:{}", note, redisKey);
                // Another call holds the key, so this caller gets an immediate failure with code 0
                // and does not wait.
                rsp = SingleResponse.buildFailure("0", "取消失败，请稍后再试");
            }

        } catch (BusinessException businessException) {
            log.error(StrUtil.format("{} 业务异常 redisKey:{} message:{} exception:{}", note,
                    redisKey), businessException.getMessage(), businessException);
            // A business error returns code 0 with its message, and any other exception returns
            // code 500 with the exception serialized as JSON.
            rsp = SingleResponse.buildFailure("0", businessException.getMessage());
        } catch (Exception exception) {
            log.error(StrUtil.format("{} 异常 redisKey:{} message:{} " + "exception:{}",
                    note, redisKey), exception.getMessage(), exception);
            rsp = SingleResponse.buildFailure("500", JSON.toJSONString(exception));
        } finally {
            // Also runs when the callback throws, so after a failure the key does not linger until
            // its timeout.
            if (isNoExist) {
                // 3. 释放redis锁
                try {
                    // If the key expired and another caller took it, the stored token differs and
                    // the key is left alone. A missing key reads as "null" and does not match
                    // either.
                    if (lockToken.equals(String.valueOf(wotuRedisMethodUtil.get(redisKey)))) {
                        wotuRedisMethodUtil.delete(redisKey);
                        log.info("{} 释放锁成功 redisKey:{}", note, redisKey);
                    }
                } catch (Exception e) {
                    log.error(StrUtil.format("{} 释放锁异常 redisKey:{} " + "exception:{}",
                            note, redisKey), e);
                }
            }
        }

        return rsp;
    }

    /**
     * 校验Redis KEY的重试机制
     */
    public boolean checkRedisKeyRetry(String redisKeyFmt, String businessKeyId, int keyExpire, int retryCountMax,
                                      String note) {
        String redisKey = StrUtil.format(redisKeyFmt, businessKeyId);

        log.info("redisKey:{} ", redisKey);
        // Succeeds only while the key is absent. It then creates the counter at 0, which expires
        // keyExpire hours later.
        Boolean result = wotuRedisMethodUtil.setIfAbsent(redisKey, 0, keyExpire, TimeUnit.HOURS);
        if (!result) {
            int retryCount = Conv.asInteger(wotuRedisMethodUtil.get(redisKey));
            log.info("{} redisKey:{} retryCount:{}", note, redisKey, retryCount);
            // With retryCountMax 2: the first call creates 0 and passes, the second reads 0 and
            // sets 1, the third reads 1 and sets 2, and the fourth reads 2 and is refused. Later
            // calls stay refused until the key expires.
            if (retryCount >= retryCountMax) {
                log.warn("{} redisKey:{} retryCount >= retryCountMax retryCount:{} retryCountMax:{}", note,
                        redisKey, retryCount, retryCountMax);
                return false;
            }
            wotuRedisMethodUtil.incrBy(redisKey, 1);
        }

        return true;
    }

    /**
     * Work run while the key is held. Its response becomes the method's result, and a
     * BusinessException it throws becomes a code-0 failure.
     */
    public interface IBusinessCallback {
        /**
         * 处理业务操作
         */
        public SingleResponse doBusiness() throws Exception;
    }

}
