/*
 * Logs the exception that triggered a fallback at error level, with a message chosen by kind. A
 * FeignException that carries a request also logs that request and the UTF-8 response body. Other
 * exceptions log only their message.
 */
package com.garneno.wotu.rpc.cloud.api;

import feign.FeignException;

import org.slf4j.Logger;

public class FallBackRecord {

    public static void recordFeignException(Throwable cause, Logger log) {
        if (cause instanceof FeignException feignException) {
            if (feignException.hasRequest()) {
                log.error("fegin request error message：" + feignException.getMessage()
                        + "\nrequest: " + feignException.request().toString()
                        + "\nresponse: " + feignException.contentUTF8()
                        , cause);
            } else {
                log.error("fegin not request error message：" + cause.getMessage(), cause);
            }
        } else {
            log.error("base fall back error message：" + cause.getMessage(), cause);
        }
    }
}
