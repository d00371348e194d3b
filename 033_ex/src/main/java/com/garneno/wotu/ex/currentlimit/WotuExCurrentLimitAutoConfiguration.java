/*
 * Registers the rate-limit aspect on its own; it needs a RedisTemplate bean to autowire.
 */
package com.garneno.wotu.ex.currentlimit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WotuExCurrentLimitAutoConfiguration {

    @Bean
    public CurrentLimitAspect currentLimitAspect() {
        return new CurrentLimitAspect();
    }

}
