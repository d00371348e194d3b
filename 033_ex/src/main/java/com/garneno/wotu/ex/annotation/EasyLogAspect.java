/*
 * Wraps each EasyLog-annotated method and logs its call twice: once before it runs, with the
 * class, method and JSON arguments, and once after it returns, adding the JSON return value. When
 * the annotation's type is COST_TIME, it also times the call and appends the elapsed milliseconds.
 */
package com.garneno.wotu.ex.annotation;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.garneno.wotu.ex.enums.OperationTypeEnum;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
@Slf4j
@SuppressWarnings({ "all" })
public class EasyLogAspect {

    @Pointcut("@annotation(com.garneno.wotu.ex.annotation.EasyLog)")
    private void pointcut() {
    }

    @Around("pointcut() && @annotation(easyLog)")
    public Object around(ProceedingJoinPoint point, EasyLog easyLog) throws Throwable {
        Object[] args = point.getArgs();
        Class clazz = point.getTarget().getClass();
        MethodSignature methodSignature = (MethodSignature) point.getSignature();
        String methodName = methodSignature.getMethod().getName();
        // The same builder is reused for the second log line, so that line repeats the
        // description, method and arguments before adding the return value.
        StringBuilder sb = new StringBuilder();
        if (StrUtil.isNotBlank(easyLog.value())) {
            sb.append("desc:").append(easyLog.value()).append("\t");
        }
        sb.append(clazz.getName()).append("#").append(methodName).append("\t");
        sb.append(JSONUtil.toJsonStr(args)).append("\t");
        log.info("入参: {}", sb.toString());
        // Timing is only taken for COST_TIME; for other types costTimeStr stays empty and nothing
        // is appended.
        long startTime = 0, endTime = 0, costTime = 0;
        String costTimeStr = "";
        if (OperationTypeEnum.COST_TIME.equals(easyLog.type())) {
            startTime = System.currentTimeMillis();
        }
        // If the target method throws, the exception propagates and the second log line is never
        // written.
        Object object = point.proceed();
        if (OperationTypeEnum.COST_TIME.equals(easyLog.type())) {
            endTime = System.currentTimeMillis();
            // For example, a start of 1000 and an end of 1250 give the text 方法执行时间:250毫秒.
            costTime = endTime - startTime;
            costTimeStr = StrUtil.format("方法执行时间:{}毫秒", costTime);
        }
        sb.append("Return:").append(JSONUtil.toJsonStr(object)).append(costTimeStr);
        log.info("入参和返回值: {}", sb.toString());
        return object;
    }
}
