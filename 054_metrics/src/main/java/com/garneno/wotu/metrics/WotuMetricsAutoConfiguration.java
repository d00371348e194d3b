/*
 * Registers Micrometer's TimedAspect so that methods annotated with @Timed record their timings
 * into the application's MeterRegistry.
 */
package com.garneno.wotu.metrics;

import io.micrometer.core.aop.TimedAspect;
import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WotuMetricsAutoConfiguration {

    @Bean
    public TimedAspect timedAspect(MeterRegistry registry) {
        return new TimedAspect(registry);
    }

}
