/*
 * Starts each demo application as its own Spring context, checks it is active and holds its own
 * class as a bean, then closes it.
 */
package com.garneno.wotu.sentinel.demo;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.sentinel.demo.okhttp.OkHttpDemoApplication;
import com.garneno.wotu.sentinel.demo.spring.webmvc.WebMvcDemoApplication;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class DemoApplicationsTest extends ApplicationTest {

    @Test
    void bothDemosStartOnTheirOwn() {
        for (Class<?> app : new Class<?>[]{OkHttpDemoApplication.class, WebMvcDemoApplication.class}) {
            // Port 0 lets the server pick a free port, so it does not clash with the test server.
            try (ConfigurableApplicationContext demo = SpringApplication.run(app, "--server.port=0", NO_ENGINE)) {
                assertThat(demo.isActive()).isTrue();
                assertThat(demo.getBean(app)).isNotNull();
            }
        }
    }
}
