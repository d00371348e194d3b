/*
 * Records each OperationLog-annotated call through OperationLogUtil as two OperationLogMessage
 * objects. The first, sent before the call, holds the method path, JSON arguments and annotation
 * note. The second, sent after it returns, adds the return value and elapsed time. The aspect
 * depends on the OperationLogUtil bean, which is registered under the same property condition.
 */
package com.garneno.wotu.ex.annotation;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ex.entity.OperationLogMessage;
import com.garneno.wotu.ex.util.OperationLogUtil;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 操作日志切面
 */
@Aspect
@Slf4j
public class OperationLogAspect {
    
    @Autowired
    private OperationLogUtil operationLogUtil;

    @Pointcut("@annotation(com.garneno.wotu.ex.annotation.OperationLog)")
    private void pointcut() {
    }

    @Around("pointcut() && @annotation(operationLog)")
    public Object around(ProceedingJoinPoint point, OperationLog operationLog) throws Throwable {
        Object[] args = point.getArgs();
        Class clazz = point.getTarget().getClass();
        MethodSignature methodSignature = (MethodSignature) point.getSignature();
        String methodName = methodSignature.getMethod().getName();

        // The clock starts before the arguments are serialised and stops after the return value is
        // serialised. The measured cost therefore includes both JSON conversions and the first
        // info call, not just the target method.
        long startTime = System.currentTimeMillis();
        String methodFullPathName = StrUtil.format("{}#{}", clazz.getName(), methodName);
        // The arguments go through hutool's JSONUtil, while the return value goes through
        // fastjson.
        String paramVal = JSONUtil.toJsonStr(args);
        String note = operationLog.value();
        OperationLogMessage msgBefore = OperationLogMessage.builder().
                methodFullPathName(methodFullPathName).
                paramVal(paramVal).
                note(note).
                build();
        operationLogUtil.info(msgBefore);
        // If the target throws, only the before-message is sent and no after-message records the
        // failure.
        Object object = point.proceed();
        String returnVal = JSON.toJSONString(object);

        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;

        OperationLogMessage msgAfter = OperationLogMessage.builder().
                methodFullPathName(methodFullPathName).
                paramVal(paramVal).
                note(note).
                returnVal(returnVal).costTime(Conv.asString(costTime)).
                build();
        operationLogUtil.info(msgAfter);

        return object;
    }
}
