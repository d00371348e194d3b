/*
 * Runs a callback and retries it each time it throws CurrentLimitException, waiting between
 * attempts.
 */
package com.garneno.wotu.ex.currentlimit;

import cn.hutool.core.util.StrUtil;

import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CurrentLimitManager<T> {

    /**
     * @param trySeconds 间隔秒数
     */
    @SuppressWarnings("unchecked")
    public static <T> T doBusiness(String note, Integer trySeconds,
        IBusinessCallback businessCallback) throws Exception {
        T result = null;
        boolean isCurrentLimit = false;
        // Retries have no upper bound, and any other exception ends the loop and propagates.
        // trySeconds is unboxed for sleep, so it must not be null.
        do {
            try {
                isCurrentLimit = false;
                result = (T)businessCallback.doBusiness();
            } catch (CurrentLimitException e) {
                isCurrentLimit = true;// 命中接口限流
                log.error(StrUtil.format("{} CurrentLimitingException {}秒后开始重试..", note, trySeconds));
                TimeUnit.SECONDS.sleep(trySeconds);
            }
        }
        while (isCurrentLimit);
        return result;
    }

    public interface IBusinessCallback {
        <T> T doBusiness() throws Exception;
    }
}
