/*
 * Declares a bean post-processor whose only behavior of its own is an early position in Spring's
 * ordering.
 */
package com.garneno.wotu.metrics;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.Ordered;

public class HikariDataSourceMetricsPostProcessor implements BeanPostProcessor, Ordered {

    @Override
    public int getOrder() {
        // One step after HIGHEST_PRECEDENCE, so only a HIGHEST_PRECEDENCE post-processor sorts
        // ahead.
        return Ordered.HIGHEST_PRECEDENCE + 1;
    }

}
