/*
 * Runs business code under a Redisson distributed lock and offers short-lived key helpers.
 * tryLockAtchDog waits up to WotuRedissonConfig.TRY_LOCK_SECONDS for the lock named by the
 * business key and runs the callback while holding it. It maps exceptions to failure responses and
 * unlocks only if the lock was acquired. setEx, get and delete pass straight to
 * WotuRedisMethodUtil, and setEx uses a fixed five-minute expiry.
 */
package com.garneno.wotu.ex.redis.util;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.ex.exception.BusinessException;
import com.garneno.wotu.ex.redis.config.WotuRedissonConfig;
import com.alibaba.cola.dto.SingleResponse;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * RedissonBusinessLock 业务锁
 */
@ConditionalOnProperty("spring.redis.cluster.nodes")
@Component
public class WotuRedissonBusinessLock {
    private static final Logger log = LoggerFactory.getLogger(WotuRedissonBusinessLock.class);

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private WotuRedisMethodUtil wotuRedisMethodUtil;

    private static final int TIME_OUT_MINUTE = 5;


    /**
     * 加锁处理
     *
     * @param businessKey      标的
     * @param note             调用的位置
     */
    public SingleResponse tryLockAtchDog(String businessKey, String note, IBusinessCallback iBusinessCallback) {
        SingleResponse rsp = SingleResponse.buildSuccess();

        RLock lock = redissonClient.getLock(businessKey);

        boolean tryResult = false;
        try {
            // No lease time is given, so Redisson's watchdog keeps the lock for as long as the
            // callback runs. Only unlock or the holder dying frees it.
            tryResult = lock.tryLock(WotuRedissonConfig.TRY_LOCK_SECONDS, TimeUnit.SECONDS);
            if (tryResult) {
                log.info(StrUtil.concat(true, note, "尝试获取锁成功"));
                rsp = iBusinessCallback.doBusiness();
            } else {
                String errMsg = StrUtil.concat(true, note, "尝试获取锁超时，操作失败");
                log.info(errMsg);
                // Returning here still runs the finally block, but tryResult is false, so no
                // unlock is attempted.
                return SingleResponse.buildFailure("REDISSON_LOCK_TIMEOUT", errMsg);
            }

        } catch (BusinessException businessException) {
            log.info(StrUtil.concat(true, note, "业务异常 msg:{}"), businessException.getMessage());
            // A business error keeps its own code and message, and any other exception maps to 500
            // with the exception serialized as JSON.
            rsp = SingleResponse.buildFailure(businessException.getCode(), businessException.getMessage());
        } catch (Exception exception) {
            log.error(StrUtil.format(StrUtil.concat(true, note, "异常 message:{} exception:{}"), exception.getMessage()), exception);
            rsp = SingleResponse.buildFailure("500", JSON.toJSONString(exception));
        } finally {
            if (tryResult) {
                try {
                    // Redisson locks belong to the thread that acquired them, so unlock runs here
                    // on the same thread that ran the callback.
                    lock.unlock();
                    log.info(StrUtil.concat(true, note, "释放锁成功"));
                } catch (Exception e) {
                    log.error(StrUtil.concat(true, note, "tryLockAtchDog 释放锁异常 exception:{}"), e);
                }
            }
        }

        return rsp;
    }

    public void setEx(String cancelKey, Object value) {
        wotuRedisMethodUtil.setEx(cancelKey, value, TIME_OUT_MINUTE, TimeUnit.MINUTES);
    }

    public Object get(String cancelKey) {
        return wotuRedisMethodUtil.get(cancelKey);
    }


    public void delete(String cancelKey) {
        wotuRedisMethodUtil.delete(cancelKey);
    }

    /**
     * Work run while the lock is held. Its response is returned as is, and the exceptions it
     * throws are mapped to failures above.
     */
    public interface IBusinessCallback {
        /**
         * 处理业务操作
         */
        public SingleResponse doBusiness() throws Exception;
    }

}
