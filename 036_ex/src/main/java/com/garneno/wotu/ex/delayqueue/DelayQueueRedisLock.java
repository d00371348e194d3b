/*
 * Provides several Redis mutual-exclusion locks built on SETNX, each with its own idea of what the
 * stored value means. The two- and three-argument getLock methods and getLockNew store an
 * epoch-millisecond expiry time and treat a past time as a stale lock. unLock releases such a lock
 * only when the stored value still matches. getValidateLock stores the acquisition time, sets a
 * Redis TTL in seconds, and is paired with releaseValidateLock. getLockWithWaitTime sets a UUID
 * token and TTL in one SET NX EX command and is paired with unlockWithRequestId, which deletes
 * only when the token matches.
 */
package com.garneno.wotu.ex.delayqueue;

import cn.hutool.core.util.StrUtil;

import com.garneno.wotu.Conv;
import com.garneno.wotu.ex.exception.BusinessException;

import java.util.Collections;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import redis.clients.jedis.Protocol;
import redis.clients.jedis.util.SafeEncoder;

@Component
public class DelayQueueRedisLock {
    private static final Logger log = LoggerFactory.getLogger(DelayQueueRedisLock.class);

    /**
     * The Lua script runs atomically inside Redis, doing the compare and the delete as one step;
     * it returns 1 when it deleted the key and 0 when the key is absent or holds another value.
     */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;


    /**
     * 利用setnx 互斥性获取锁
     *
     * @param key
     * @param value
     * @return
     */
    public boolean getLock(String key, String value) {
        // The value is expected to be a future epoch-millisecond time, because the stale-lock test
        // below parses it with Conv.asLong and compares it with the clock.
        if (stringRedisTemplate.opsForValue().setIfAbsent(key, value)) {
            //对应setnx命令，可以成功设置,也就是key不存在
            return true;
        }
        String currentValue = stringRedisTemplate.opsForValue().get(key);
        //如果锁过期 获取上一个锁的时间，并设置现在的
        if (!StringUtils.isEmpty(currentValue) && Conv.asLong(currentValue) < System.currentTimeMillis()) {
            // Example: the key holds "1000" and the clock reads 2000. Caller A's GETSET gets
            // "1000" back, matches, and wins. Caller B's GETSET gets A's value back, fails the
            // match, and returns false.
            String oldValue = stringRedisTemplate.opsForValue().getAndSet(key, value);
            //考虑多线程并发的情况，只有一个线程的设置值和当前值相同，它才有权利获取锁
            if (!StringUtils.isEmpty(oldValue) && oldValue.equals(currentValue)) {
                return true;
            }
        }

        return false;
    }

    public boolean getLockNew(String key, String value) {
        if (stringRedisTemplate.opsForValue().setIfAbsent(key, value)) {
            //对应setnx命令，可以成功设置,也就是key不存在
            return true;
        }
        String currentValue = stringRedisTemplate.opsForValue().get(key);
        //如果锁过期 释放锁
        if (!StringUtils.isEmpty(currentValue) && Conv.asLong(currentValue) < System.currentTimeMillis()) {
            // A stale lock is only deleted here, never taken, so this call still returns false and
            // the caller has to try again.
            unLock(key, currentValue);
        }

        return false;
    }

    /**
     * 加锁
     *
     * @param key
     * @param commonTimeOut 超时时间
     * @return 当前时间+超时时间
     */
    public String getLock(String key, long commonTimeOut) throws InterruptedException {
        // The loop retries until SETNX succeeds with no upper bound on waiting; the returned
        // string is the value that must later be handed to unLock.
        while (true) {

            log.info("开始获取锁:" + key);

            // Example: commonTimeOut 10000 with the clock at 5000 stores "15000", which other
            // callers treat as stale once their clock passes 15000.
            String time = String.valueOf(System.currentTimeMillis() + commonTimeOut);

            if (stringRedisTemplate.opsForValue().setIfAbsent(key, time)) {
                //对应setnx命令，可以成功设置,也就是key不存在
                log.info("获取到锁:" + key);
                return time;
            }
            log.info("未获取到锁:" + key);

            //value提取出来
            String currentValue = stringRedisTemplate.opsForValue().get(key);
            //如果锁过期 释放锁
            if (!StringUtils.isEmpty(currentValue) && Conv.asLong(currentValue) < System.currentTimeMillis()) {
                // After a stale lock is cleared, the caller sleeps 1000 to 1999 ms, because
                // nextInt(1000) yields 0 to 999. It does not retry at once, which gives other
                // waiters a chance to take the lock.
                unLock(key, currentValue);
                try {
                    Thread.sleep(new Random().nextInt(1000) + 1000);
                } catch (InterruptedException e) {
                    log.error("redis.lock.getPayLock is error", e);
                    throw e;
                }
            } else {
                Thread.sleep(new Random().nextInt(1000) + 1000);
            }
        }
    }

    /**
     * 释放锁
     *
     * @param key
     * @param value
     */
    public void unLock(String key, String value) {
        try {

            Long deleted = stringRedisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(key), value);

            // A result of 0 means the key is already gone or now holds another caller's value, so
            // nothing is logged; any Redis error is logged and swallowed, so unLock never throws.
            if (deleted != null && deleted > 0) {
                log.info("释放锁:" + key);
            }

        } catch (Exception e) {
            log.error("redis分布式锁 解锁异常，{}" + e.getMessage(), e);
        }
    }


    /**
     * 加锁超时  例如是秒 60 秒
     *
     * @param key
     * @param commonTimeOut 超时时间
     */
    public void getValidateLock(String key, long commonTimeOut) {

        // Blocks until acquired. The TTL of commonTimeOut seconds is set after SETNX, and also set
        // in the catch block when an error occurs after the lock was acquired.
        boolean hasLock = false;
        RedisConnection conn = null;
        try {
            conn = stringRedisTemplate.getConnectionFactory().getConnection();
            log.info("开始获取锁:" + key);
            while (!hasLock) {

                // The stored value is the acquisition time in milliseconds, which checkIsTimeOut
                // compares with the timeout given in seconds.
                hasLock = conn.setNX(key.getBytes("utf-8"), String.valueOf(System.currentTimeMillis()).getBytes("utf-8"));

                if (hasLock) {
                    log.info("获取到锁:" + key);
                    stringRedisTemplate.expire(key, commonTimeOut, TimeUnit.SECONDS);
                } else if (checkIsTimeOut(key, commonTimeOut)) {//锁以及存在，计时器到了却没有释放
                    log.info("获取到超时锁:" + key);
                    // A timed-out lock is deleted without checking its value. The caller then
                    // sleeps 100 to 699 ms, and the loop tries SETNX again instead of assuming it
                    // now owns the lock.
                    releaseValidateLock(key);
                    // 重新获取锁 防止并发
                    Thread.sleep(new Random().nextInt(600) + 100);
                } else {
                    log.info("再次尝试获取锁:" + key);
                    Thread.sleep(new Random().nextInt(600) + 100);
                }
            }
            conn.close();
        } catch (Exception e) {
            log.error("redis.lock.setnx is error", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // A failure before the lock was taken becomes an IllegalStateException, while a
            // failure after it resets the TTL and returns normally, so the caller then holds the
            // lock.
            if (!hasLock) {
                throw new IllegalStateException("redis.lock.setnx is error", e);
            }
            stringRedisTemplate.expire(key, commonTimeOut, TimeUnit.SECONDS);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception xe) {
                }
            }
        }
    }


    /**
     * 判断是否超时
     *
     * @param key
     * @param timeOut
     * @return boolean
     */
    private boolean checkIsTimeOut(String key, long timeOut) {
        long time = Conv.asLong(stringRedisTemplate.opsForValue().get(key));
        if (time != 0 && time != 1) {
            //由于锁不存在的话 同样返回为0，所以要排除一下，time==0表示没有锁，time==1表示在占用锁
            if (System.currentTimeMillis() - time > (timeOut * 1000)) {//设定超时锁
                return true;
            }
        }
        return false;
    }

    /**
     * 释放锁
     *
     * @param key
     */
    public void releaseValidateLock(String key) {
        log.info("释放锁:" + key);
        stringRedisTemplate.delete(key);
    }

    /**
     * 加锁
     *
     * @param key
     * @param expireMilliSeconds 超时时间
     * @param waitSeconds 等待获取锁的时间
     * @return 当前时间+超时时间
     */
    public String getLock(String key, long expireMilliSeconds, int waitSeconds) throws InterruptedException, BusinessException {

        long startTime = java.time.Instant.now().getEpochSecond();
        while (true) {

            log.info("开始获取锁:" + key);

            String time = String.valueOf(System.currentTimeMillis() + expireMilliSeconds);

            if (stringRedisTemplate.opsForValue().setIfAbsent(key, time)) {
                //对应setnx命令，可以成功设置,也就是key不存在
                log.info("获取到锁:" + key);
                return time;
            }

            long now = java.time.Instant.now().getEpochSecond();

            // Elapsed time is counted in whole epoch seconds and checked only after a failed
            // SETNX, so at least one attempt is made; with waitSeconds 5 it throws once the
            // difference reaches 6.
            if(now - startTime > waitSeconds){
                // 超过等待时间 直接返回超时
                throw new BusinessException("0","redis延迟队列超时");
            }
            log.info("未获取到锁:" + key);

            //value提取出来
            String currentValue = stringRedisTemplate.opsForValue().get(key);
            //如果锁过期 释放锁
            if (!StringUtils.isEmpty(currentValue) && Conv.asLong(currentValue) < System.currentTimeMillis()) {
                // A stale value is deleted through unLock so a lock that was re-taken with a new
                // value in the meantime is left alone.
                unLock(key, currentValue);
                try {
                    Thread.sleep(new Random().nextInt(1000) + 1000);
                } catch (InterruptedException e) {
                    log.error("redis.lock.getPayLock is error", e);
                    throw e;
                }
            } else {
                Thread.sleep(new Random().nextInt(1000) + 1000);
            }
        }
    }


    /**
     * 尝试获取分布式锁
     *
     * @param key             锁
     * @param validSeconds     锁的超时时间
     * @param waitSeconds 获取锁尝试的超时时间
     * @return 锁标识
     */
    @Deprecated
    public String getLockWithWaitTime(String key, long validSeconds, long waitSeconds) throws BusinessException {

        long startTime = java.time.Instant.now().getEpochSecond();

        long tryCount = 0 ;
        String requestId = UUID.randomUUID().toString();

        while(true){

            long now = java.time.Instant.now().getEpochSecond();

            // The post-increment allows tryCount values 0 to 5 to pass, so at most six SET
            // attempts are made before the seventh pass throws.
            if (tryCount++ > 5 || now - startTime > waitSeconds) {
                // 超过等待时间 或者 尝试超过 5 次 直接返回超时
                throw new BusinessException("0","redis延迟队列超时");
            }

            try {
                // The random pause of 100 to 699 ms comes before every attempt, the first
                // included; an interrupt during it is reported as the same timeout
                // BusinessException.
                Thread.sleep(new Random().nextInt(600) + 100);
            } catch (InterruptedException e) {
                log.error("尝试重新获取 redis 锁，休眠异常: ", e);
                throw new BusinessException("0","redis延迟队列超时");
            }

            log.info("开始获取锁:" + key);

            // SET with NX and EX writes the token and its TTL in one command; Redis returns a null
            // reply when NX finds the key present, which the null check turns into false.
            Boolean setLockSuccess = (Boolean)stringRedisTemplate.execute((RedisCallback<Boolean>) connection -> {

                RedisSerializer valueSerializer = stringRedisTemplate.getValueSerializer();
                RedisSerializer keySerializer = stringRedisTemplate.getKeySerializer();
                //不能直接使用 new String()  connection.call() 方法可能返回 null
                Object obj = connection.execute("set", keySerializer.serialize(key), valueSerializer.serialize(requestId),
                        SafeEncoder.encode("NX"), SafeEncoder.encode("EX"), Protocol.toByteArray(validSeconds));

                return obj != null;
            });


            if (setLockSuccess ) {
                log.info("获取到锁:" + key);
                return requestId;
            }
            log.info("未获取到锁:" + key);
        }
    }


    /**
     * 释放分布式锁
     *
     * @param key   锁
     * @param requestId 锁标识
     * @return 删除结果，未持有锁时为 null
     */
    @Deprecated
    public Object unlockWithRequestId(String key,String requestId) {
        Object result = stringRedisTemplate.execute((RedisCallback<Object>) connection -> {

            RedisSerializer keySerializer = stringRedisTemplate.getKeySerializer();
            byte[] keyAfterSerialized = keySerializer.serialize(key);
            // The stored value is decoded with the key serializer; a blank or different token
            // leaves the key untouched and makes the method return null, otherwise it returns the
            // DEL result.
            String storedRequestId = (String)keySerializer.deserialize(connection.get(keyAfterSerialized));

            if (StrUtil.isNotBlank(storedRequestId)&&storedRequestId.equals(requestId)) {
                //存在本次锁，释放锁
                return connection.del(keyAfterSerialized);
            } else {
                //不存在本次锁，不需要释放
                return null;
            }
        });
        return result;
    }
}
