/*
 * Checks that the current-limit aspect on LimitedCalls lets two calls through in its two-second
 * window and refuses a third with CurrentLimitException. It also checks that
 * CurrentLimitManager.doBusiness retries a refused call until it passes.
 */
package com.garneno.wotu.ex.currentlimit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

class CurrentLimitAspectTest extends ApplicationTest {
    @Autowired
    LimitedCalls limited;
    @Autowired
    RedisTemplate<Object, Object> redisTemplate;

    @Test
    void thirdCallInTheWindowIsRefusedAndTheManagerRetriesItLater() throws Exception {
        // Removes the limit's Redis key left by earlier runs, so the window starts fresh.
        redisTemplate.delete("currentLimit:limitedCall");
        assertThat(limited.limitedCall()).isEqualTo(1);
        Thread.sleep(5);
        assertThat(limited.limitedCall()).isEqualTo(2);
        assertThatThrownBy(limited::limitedCall).isInstanceOf(CurrentLimitException.class);

        Integer retried = CurrentLimitManager.doBusiness("limited", 1, new CurrentLimitManager.IBusinessCallback() {
            @SuppressWarnings("unchecked")
            public <T> T doBusiness() {
                return (T) Integer.valueOf(limited.limitedCall());
            }
        });
        // The refused call threw before reaching the counter, so the retry that passes is only the
        // third call to increment it.
        assertThat(retried).isEqualTo(3);
    }
}
