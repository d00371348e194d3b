package com.garneno.wotu.cachedemo;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cache.CacheManager;

class CacheTestControllerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    CacheManager cacheManager;

    @Test
    void answersHelloAndServesRepeatsFromTheMetricsCache() {
        cacheManager.getCache("metrics").evict("j2");
        assertThat(rest.getForObject("/cachetest/get?key=j2", String.class)).isEqualTo("hello");
        assertThat(cacheManager.getCache("metrics").get("j2", String.class)).isEqualTo("hello");

        // A value only the cache holds comes back: the method body did not run again.
        cacheManager.getCache("metrics").put("j2", "from-cache");
        assertThat(rest.getForObject("/cachetest/get?key=j2", String.class)).isEqualTo("from-cache");
        assertThat(rest.getForObject("/cachetest/get?key=other-j2", String.class)).isEqualTo("hello");
    }
}
