/*
 * Records each call of a @SysLog method as an OptLogDTO. The description, target class, method and
 * arguments are filled in before the call, and so are the URI, HTTP method and client address when
 * a servlet request is present. Timing and any exception are added after the call. The finished
 * record goes to OpLogCollector.publisher, whose event bus delivers it on another thread.
 */
package com.garneno.wotu.oplog.collector.aspect;

import com.garneno.wotu.log.annotation.SysLog;
import com.garneno.wotu.log.model.OptLogDTO;
import com.garneno.wotu.oplog.collector.OpLogCollector;
import com.garneno.wotu.util.extension.ExceptionUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 拦截标注 @SysLog 的方法，每次调用生成一条操作日志交给 OpLogCollector.publisher
 */
@Aspect
public class WotuOpLogCollectorAspect {

    @Around("@annotation(sysLog)")
    public Object collect(ProceedingJoinPoint pjp, SysLog sysLog) throws Throwable {
        OptLogDTO optLog = new OptLogDTO();
        optLog.setType("OPT");
        optLog.setDescription(sysLog.value());
        optLog.setClassPath(pjp.getTarget().getClass().getName());
        optLog.setActionMethod(pjp.getSignature().getName());
        optLog.setParams(Arrays.toString(pjp.getArgs()));
        // Outside an HTTP request, such as in a scheduled task, the request fields stay unset.
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            optLog.setRequestUri(request.getRequestURI());
            optLog.setHttpMethod(request.getMethod());
            optLog.setRequestIp(request.getRemoteAddr());
        }
        optLog.setStartTime(LocalDateTime.now());
        try {
            return pjp.proceed();
        } catch (Throwable t) {
            // A failure turns the type from OPT into EX and is rethrown unchanged, so callers see
            // the same exception.
            optLog.setType("EX");
            optLog.setExDetail(ExceptionUtil.getAllExceptionMessage(t));
            throw t;
        } finally {
            // This runs on success and failure alike; for example, a start of 10:00:00.000 and a
            // finish of 10:00:00.250 give a consuming time of 250 ms. Without a publisher the
            // record is dropped.
            optLog.setFinishTime(LocalDateTime.now());
            optLog.setConsumingTime(Duration.between(optLog.getStartTime(), optLog.getFinishTime()).toMillis());
            if (OpLogCollector.publisher != null) {
                OpLogCollector.publisher.publish(optLog);
            }
        }
    }
}
