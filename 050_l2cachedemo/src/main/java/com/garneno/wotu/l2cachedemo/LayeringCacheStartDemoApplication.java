/*
 * Boots the demo as a Spring Boot application, with the EnableL2Cache annotation on the boot class
 * switching on the cache support.
 */
package com.garneno.wotu.l2cachedemo;

import com.garneno.wotu.l2cache.config.EnableL2Cache;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableL2Cache
public class LayeringCacheStartDemoApplication {

    public static void main(String[] args) {
        // Passes the command-line arguments on to Spring, which can use them to override
        // configuration.
        SpringApplication.run(LayeringCacheStartDemoApplication.class, args);
    }
}
