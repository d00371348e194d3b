package com.garneno.wotu.cachedemo;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.YvanUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cache.CacheManager;

class CacheTestControllerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    CacheManager cacheManager;

    /** The body comes back wrapped by 055's GlobalResponseAdvice; the method's value is its data. */
    private Object get(String key) {
        return YvanUtil.jsonToMap(rest.getForObject("/cachetest/get?key=" + key, String.class)).get("data");
    }

    @Test
    void answersHelloAndServesRepeatsFromTheMetricsCache() {
        cacheManager.getCache("metrics").evict("cached");
        assertThat(get("cached")).isEqualTo("hello");
        assertThat(cacheManager.getCache("metrics").get("cached", String.class)).isEqualTo("hello");

        // A value only the cache holds comes back: the method body did not run again.
        cacheManager.getCache("metrics").put("cached", "from-cache");
        assertThat(get("cached")).isEqualTo("from-cache");
        assertThat(get("other-cached")).isEqualTo("hello");
    }
}
