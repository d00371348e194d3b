/*
 * Starts a Spring Boot application whose configuration and component scanning are rooted at this
 * class's package.
 */
package com.garneno.wotu.sentinel.demo.okhttp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class OkHttpDemoApplication {

    public static void main(String[] args) {
        // Only the class is passed to run, so command-line arguments never reach Spring's
        // environment.
        SpringApplication.run(OkHttpDemoApplication.class);
    }
}
