/*
 * Checks the ERP cache setup against Redis and Micrometer. One test builds a RedisCacheManager
 * from ErpCacheClassType's per-cache settings, then checks each cache's expiry and that a
 * LocalDate inside a map survives the round trip. The other binds a ConcurrentMapCacheMeterBinder
 * to a wrapped map cache and checks the hit, miss, put, eviction and size figures after a fixed
 * run of calls.
 */
package com.garneno.wotu.cache.redis;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

class ErpCacheClassTypeTest extends ApplicationTest {
    @Autowired
    RedisConnectionFactory connectionFactory;
    @Autowired
    StringRedisTemplate redis;
    @Autowired
    MeterRegistry registry;

    @Test
    void cachesGetTheirTtlAndKeepValueTypes() {
        RedisCacheManager manager = RedisCacheManager.builder(connectionFactory)
                .withInitialCacheConfigurations(new ErpCacheClassType().getErpCacheClassType()).build();
        // afterPropertiesSet loads the configured caches, so getCache returns them with their own
        // TTL.
        manager.afterPropertiesSet();
        Cache prod = manager.getCache(ErpCacheClassType.BASIS_PROD);
        Cache dict = manager.getCache(ErpCacheClassType.LOOKUP_DICT);
        // A leap-day LocalDate inside a HashMap checks that the serializer keeps the value type
        // when the value is nested.
        prod.put("erp", new HashMap<>(Map.of("day", LocalDate.of(2024, 2, 29))));
        dict.put("erp", "v");

        // Redis keys are the cache name, ::, then the key. A one-day TTL is 86400 s, and the lower
        // bound allows for seconds passing before getExpire.
        assertThat(redis.getExpire("ERP:BASIS:PROD::erp")).isBetween(86000L, 86400L);
        // The dictionary cache lives an hour: 3600 s, with the same allowance.
        assertThat(redis.getExpire("ERP:LOOKUP:Dict::erp")).isBetween(3500L, 3600L);
        // Reading back as Map must yield a LocalDate for day, not a string or a raw number.
        assertThat(prod.get("erp", Map.class).get("day")).isEqualTo(LocalDate.of(2024, 2, 29));
    }

    @Test
    void meterBinderReportsTheMapCacheCounters() {
        ConcurrentMapCacheMetricsWrapper cache = new ConcurrentMapCacheMetricsWrapper("erp-map");
        new ConcurrentMapCacheMeterBinder(cache, Tags.empty()).bindTo(registry);
        cache.put("a", 1);
        cache.get("a");
        cache.get("b");
        cache.evict("a");

        Tags name = Tags.of("cache", "erp-map");
        assertThat(registry.get("cache.gets").tags(name).tag("result", "hit").functionCounter().count()).isEqualTo(1);
        assertThat(registry.get("cache.gets").tags(name).tag("result", "miss").functionCounter().count()).isEqualTo(1);
        assertThat(registry.get("cache.puts").tags(name).functionCounter().count()).isEqualTo(1);
        assertThat(registry.get("cache.evictions").tags(name).functionCounter().count()).isEqualTo(1);
        assertThat(registry.get("cache.size").tags(name).gauge().value()).isZero();
    }
}
