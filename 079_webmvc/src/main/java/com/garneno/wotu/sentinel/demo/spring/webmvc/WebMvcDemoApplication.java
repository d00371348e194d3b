/*
 * Starts a Spring Boot application whose auto-configuration and component scanning begin at this
 * package.
 */
package com.garneno.wotu.sentinel.demo.spring.webmvc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class WebMvcDemoApplication {

    public static void main(String[] args) {
        // Only the class is passed to run, so the command-line arguments in args do not reach
        // Spring.
        SpringApplication.run(WebMvcDemoApplication.class);
    }
}
