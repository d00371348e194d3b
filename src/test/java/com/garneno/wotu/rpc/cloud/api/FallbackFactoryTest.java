/*
 * Checks the Feign support. A client aimed at an unreachable address still reaches this server
 * through the mock address set for its name in WotuFeignProperties. Two fallback factories are
 * then tried directly.
 */
package com.garneno.wotu.rpc.cloud.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.feignconfigration.WotuFeignProperties;

import feign.Feign;
import feign.RequestInterceptor;
import feign.RequestLine;
import feign.Target;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;

class FallbackFactoryTest extends ApplicationTest {
    @Autowired
    ApplicationContext context;
    @Autowired
    RequestInterceptor cloudContextInterceptor;
    @Autowired
    WotuFeignProperties feignProperties;
    @Autowired
    JustThrowFallbackFactory justThrow;
    @LocalServerPort
    int port;

    interface CacheClient {
        @RequestLine("GET /cachetest/get?key=fallback")
        String get();
    }

    @Test
    void mockAddressesRedirectClientsAndFallbacksResolve() {
        // The client's own URL, port 1 on localhost, cannot answer, so a reply containing hello
        // proves the mock address was used.
        feignProperties.getAdress().put("fallback-client", "http://localhost:" + port);
        CacheClient client = Feign.builder().requestInterceptor(cloudContextInterceptor)
                .requestInterceptor(template -> template.header("Authorization", authorization()))
                .target(new Target.HardCodedTarget<>(CacheClient.class, "fallback-client", "http://127.0.0.1:1"));
        assertThat(client.get()).contains("hello");

        IllegalStateException cause = new IllegalStateException("down");
        // JustThrowFallbackFactory throws rather than returning a fallback, keeping the given
        // cause.
        assertThatThrownBy(() -> justThrow.create(cause)).isInstanceOf(RuntimeException.class).hasCause(cause);

        // An anonymous subclass keeps the type argument, and autowireBean fills its fields; create
        // then returns the WotuFeignProperties bean itself.
        BaseFallbackFactory<WotuFeignProperties> fallback = new BaseFallbackFactory<WotuFeignProperties>() { };
        context.getAutowireCapableBeanFactory().autowireBean(fallback);
        assertThat(fallback.create(cause)).isSameAs(feignProperties);
    }
}
