package com.garneno.wotu.ex.currentlimit;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/** A caller of @CurrentLimit: two calls per two seconds. */
@Component
public class LimitedCalls {
    private final AtomicInteger calls = new AtomicInteger();

    @CurrentLimit(period = 2, count = 2)
    public int limitedCall() {
        return calls.incrementAndGet();
    }
}
