/*
 * Enforces CurrentLimit with a sliding window stored in a Redis sorted set. Each call is a member
 * scored by its timestamp in milliseconds. On each call, entries older than the window are
 * removed, the current call is added, and the set is counted. A call that pushes the count past
 * the limit is removed again and rejected with CurrentLimitException.
 */
package com.garneno.wotu.ex.currentlimit;

import com.alibaba.fastjson.JSON;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;

@Aspect
@Slf4j
public class CurrentLimitAspect {
    @Autowired
    RedisTemplate redisTemplate;

    @Pointcut("@annotation(currentLimit)")
    public void pointcut(CurrentLimit currentLimit) {
    }

    @Around("pointcut(currentLimit)")
    public Object doAround(ProceedingJoinPoint joinPoint, CurrentLimit currentLimit) throws Throwable {
        // 1.解析注解，获取上下文
        long period = currentLimit.period(); // 限流一定周期

        long limitCount = currentLimit.count(); // 限流一定周期内的访问阈值

        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();

        String methodName = methodSignature.getMethod().getName();

        // The key uses only the method name, so methods with the same name in different classes
        // share one window.
        String key = "currentLimit:".concat(methodName);
        Object[] args = joinPoint.getArgs();

        ZSetOperations zSetOperations = redisTemplate.opsForZSet();
        long currentMs = System.currentTimeMillis();// 当前时间

        // The expiry is refreshed on every call, so the key disappears once no calls arrive for a
        // whole period.
        redisTemplate.expire(key, period, TimeUnit.SECONDS); // 设置超时时间
        // With period 60 and currentMs 100000, delIndexMs is 40000, and every entry scored from 0
        // to 40000 falls outside the window.
        long delIndexMs = currentMs - period * 1000; // 当前周期的起始时间戳，早于它的记录已过期
        Set rangeByScoreSet = zSetOperations.rangeByScore(key, 0, delIndexMs); // 取出限流key下已过期的值
        zSetOperations.removeRangeByScore(key, 0, delIndexMs); // 清除限流key下从 0 到 delIndexMs 的值
        // Each call gets its own member, and it is added before counting so that concurrent calls see each other.
        String member = currentMs + "-" + UUID.randomUUID();
        zSetOperations.add(key, member, currentMs); // 将当前请求 存入限流set
        Long count = zSetOperations.zCard(key); // 当前限流key下的访问值
        log.info("doAround args:{} count:{} delIndexMs:{} currentMs:{} rangeByScoreSet:{}", JSON.toJSONString(args),
            count, delIndexMs, currentMs, JSON.toJSONString(rangeByScoreSet));
        // With the default count of 5, the sixth call inside the window sees a count of 6 and is
        // rejected.
        if (count > limitCount) { // 如果当前请求大于阈值就拒绝
            log.error("接口拦截：args:{} count:{} 请求超过限制频率【{}次/{}s】", JSON.toJSONString(args), count, limitCount,
                period);
            // A rejected call removes its own member, so rejections do not fill the window and
            // delay later calls.
            zSetOperations.remove(key, member);
            throw new CurrentLimitException();
        }

        return joinPoint.proceed();
    }
}
