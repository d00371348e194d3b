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
        cacheManager.getCache("metrics").evict("j2");
        assertThat(get("j2")).isEqualTo("hello");
        assertThat(cacheManager.getCache("metrics").get("j2", String.class)).isEqualTo("hello");

        // A value only the cache holds comes back: the method body did not run again.
        cacheManager.getCache("metrics").put("j2", "from-cache");
        assertThat(get("j2")).isEqualTo("from-cache");
        assertThat(get("other-j2")).isEqualTo("hello");
    }
}
