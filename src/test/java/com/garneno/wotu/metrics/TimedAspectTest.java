/*
 * Checks that Micrometer's TimedAspect, applied through an AspectJ proxy, records a timer in the
 * program's MeterRegistry for each call of a @Timed method.
 */
package com.garneno.wotu.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import io.micrometer.core.annotation.Timed;
import io.micrometer.core.aop.TimedAspect;
import io.micrometer.core.instrument.MeterRegistry;

import org.junit.jupiter.api.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;

class TimedAspectTest extends ApplicationTest {
    @Autowired
    TimedAspect timedAspect;
    @Autowired
    MeterRegistry registry;

    public static class Job {
        @Timed("wotu.timed.job")
        public String run() {
            return "done";
        }
    }

    @Test
    void timedMethodsAreRecorded() {
        AspectJProxyFactory factory = new AspectJProxyFactory(new Job());
        // Job implements no interface, so a class-based proxy is needed for calls through Job to
        // pass through the aspect.
        factory.setProxyTargetClass(true);
        factory.addAspect(timedAspect);
        Job job = factory.getProxy();
        job.run();
        job.run();
        // The registry is shared, so a count of 2 holds only if nothing else times wotu.timed.job.
        assertThat(registry.get("wotu.timed.job").timer().count()).isEqualTo(2);
    }
}
