/*
 * Starts the Spring Boot application, switching on its demo endpoint by default.
 */
package com.garneno.wotu.log;

import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LogApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(LogApplication.class);
        // Default properties rank lowest in Spring's environment, so a config or command-line
        // value of false still wins.
        application.setDefaultProperties(Collections.singletonMap("wotu.log.test-controller", "true"));
        application.run(args);
    }

}
