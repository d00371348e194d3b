/*
 * Never provides a fallback: it logs the cause through FallBackRecord, then wraps it in a
 * RuntimeException and throws, so the Feign call fails at the caller.
 */
package com.garneno.wotu.rpc.cloud.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FallbackFactory;

/**
 * 不处理异常，直接抛出去
 */
@FallBackBaseComponent
public class JustThrowFallbackFactory implements FallbackFactory{

    private static final Logger log = LoggerFactory.getLogger(JustThrowFallbackFactory.class);

    @Override
    public Object create(Throwable cause) {
        FallBackRecord.recordFeignException(cause,log);
        throw new RuntimeException(cause);
    }


}
