package com.garneno.wotu.mq.kafka;

import java.util.function.Supplier;

/** Waits up to 30 s for a condition that the broker round trip makes true. */
public final class Eventually {
    private Eventually() {
    }

    public static boolean holds(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (Boolean.TRUE.equals(condition.get())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
