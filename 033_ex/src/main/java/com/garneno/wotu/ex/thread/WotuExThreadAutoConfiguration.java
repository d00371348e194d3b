/*
 * Registers CompletableFutureManager, ParallerCollectManager and ThreadPoolContainer as Spring
 * beans. The container needs this for its @Value defaults and @PostConstruct map seeding to take
 * effect.
 */
package com.garneno.wotu.ex.thread;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WotuExThreadAutoConfiguration {

    @Bean
    public CompletableFutureManager completableFutureManager(){
        return new CompletableFutureManager<>();
    }

    @Bean
    public ParallerCollectManager parallerCollectManager(){
        return new ParallerCollectManager<>();
    }

    @Bean
    public ThreadPoolContainer threadPoolContainer(){
        return new ThreadPoolContainer();
    }
}
