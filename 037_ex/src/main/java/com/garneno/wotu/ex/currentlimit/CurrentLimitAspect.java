/*
 * Limits how often annotated methods run, using a sliding time window kept in a Redis sorted set
 * per method name. Each call drops entries older than the window, adds its own timestamp, and
 * counts the set. Over the limit, it withdraws its own entry and throws CurrentLimitException;
 * otherwise the target method runs.
 */
package com.garneno.wotu.ex.currentlimit;

import com.alibaba.fastjson.JSON;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;

@Aspect
public class CurrentLimitAspect {

    private static final Logger log = LoggerFactory.getLogger(CurrentLimitAspect.class);

    @Autowired
    RedisTemplate redisTemplate;

    /**
     * Binds the method's CurrentLimit annotation so the advice reads its period and count.
     */
    @Pointcut("@annotation(currentLimit)")
    public void pointcut(CurrentLimit currentLimit){
    }

    @Around("pointcut(currentLimit)")
    public Object doAround(ProceedingJoinPoint joinPoint , CurrentLimit currentLimit) throws Throwable {
        //获取到接口上的注解，共两个属性，period: 窗口期(单位sec)，count: 窗口期内请求次数
        long period = currentLimit.period();
        long limitCount = currentLimit.count();

        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String methodName = methodSignature.getMethod().getName();
        // The key uses only the method name, so same-named methods and all argument values share
        // one counter.
        String key = "currentLimit:".concat(methodName);
        Object[] args = joinPoint.getArgs();

        ZSetOperations zSetOperations = redisTemplate.opsForZSet();
        //获取到当前毫秒
        long currentMs = System.currentTimeMillis();
        //设置key的过期时间
        redisTemplate.expire(key, period, TimeUnit.SECONDS);
        //删除开始时间到 （当前毫秒-限时的毫秒） 期间的数据
        long delIndexMs = currentMs - period*1000;
        //取出窗口期之前的数据并删除
        Set rangeByScoreSet = zSetOperations.rangeByScore(key, 0,  delIndexMs);
        // With period 60 and currentMs 1,000,000, entries scored up to 940,000 are dropped,
        // leaving only the last minute.
        zSetOperations.removeRangeByScore(key, 0,  delIndexMs);

        zSetOperations.add(key, currentMs, currentMs);
        Long count = zSetOperations.zCard(key);
        log.info("doAround args:{} count:{} delIndexMs:{} currentMs:{} rangeByScoreSet:{}",JSON.toJSONString(args),count,delIndexMs,currentMs,JSON.toJSONString(rangeByScoreSet));
        //超过限制
        if (count > limitCount){
            // The rejected call removes its own timestamp so it does not count against later
            // requests.
            zSetOperations.remove(key, currentMs);
            log.error("接口拦截：args:{} count:{} 请求超过限制频率【{}次/{}s】",JSON.toJSONString(args),count,limitCount,period);
            throw new CurrentLimitException();
        }
        // Runs only when the count is within the limit, returning the target's result unchanged.
        return joinPoint.proceed();
    }

}
