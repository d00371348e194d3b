/*
 * Checks that metrics expose a Dubbo thread pool and a Sentinel circuit breaker as Prometheus
 * gauges, read both from the registry and from /actuator/prometheus over HTTP. A pool is put into
 * Dubbo's DataStore and ExecutorMeter.run reads it; then a degrade rule is tripped by traced
 * exceptions.
 */
package com.garneno.wotu.actuator;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.sentinel.Entry;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.Tracer;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.RuleConstant;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.dubbo.common.Constants;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.common.store.DataStore;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.actuator.dubbo.ExecutorMeter;

import io.micrometer.prometheus.PrometheusMeterRegistry;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class WebAutoConfigurationTest extends ApplicationTest {
    @Autowired
    PrometheusMeterRegistry registry;
    @Autowired
    ExecutorMeter executorMeter;
    @Autowired
    TestRestTemplate rest;

    @Test
    void dubboPoolAndSentinelBreakersShowAsGauges() {
        // The core size of 3 and the maximum of 7 differ, so each gauge shows it reads the right
        // pool property.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 7, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        DataStore dataStore = ExtensionLoader.getExtensionLoader(DataStore.class).getDefaultExtension();
        // The test relies on ExecutorMeter finding the pool under the executor component key and
        // port 20880.
        dataStore.put(Constants.EXECUTOR_SERVICE_COMPONENT_KEY, "20880", pool);
        pool.submit(() -> { });
        // Called directly so that the pool gauges are filled in before the asserts.
        executorMeter.run();
        assertThat(registry.get("dubbo_max_pool_size").gauge().value()).isEqualTo(7);
        assertThat(registry.get("dubbo_core_pool_size").gauge().value()).isEqualTo(3);
        pool.shutdown();

        // An exception-count rule with count 1, a minimum of 1 request and a 30 s window; three
        // traced failures are enough to open the breaker, and entries then throw BlockException,
        // which the loop catches and ignores.
        DegradeRule rule = new DegradeRule("breaker-resource").setGrade(RuleConstant.DEGRADE_GRADE_EXCEPTION_COUNT)
                .setCount(1).setMinRequestAmount(1).setTimeWindow(30);
        DegradeRuleManager.loadRules(List.of(rule));
        for (int i = 0; i < 3; i++) {
            try (Entry entry = SphU.entry("breaker-resource")) {
                Tracer.trace(new IllegalStateException("fail " + i));
            } catch (BlockException blocked) {
                // the breaker is open
            }
        }
        // The breaker gauges are tagged by resource_name, so tag() picks this test's resource out
        // of any others.
        assertThat(registry.get("sentinel_breaker_curr_status").tag("resource_name", "breaker-resource").gauge().value()).isEqualTo(1);
        assertThat(registry.get("sentinel_breaker_count_open_status").tag("resource_name", "breaker-resource").gauge().value()).isEqualTo(1);
        // scraped over HTTP, as Prometheus does
        assertThat(rest.getForObject("/actuator/prometheus", String.class))
                .contains("dubbo_max_pool_size", "{resource_name=\"breaker-resource\",} 1.0");
    }
}
