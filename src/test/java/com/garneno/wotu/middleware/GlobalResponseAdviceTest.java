/*
 * Checks how GlobalResponseAdvice treats response bodies. A plain controller answer is wrapped
 * with success and data fields and an iswotu header, while an actuator answer is left alone.
 * supports answers no for methods marked @DirectResponse, whether on the method or on its class.
 * The methods direct, wrapped and DirectController.any are only read by reflection to build the
 * MethodParameter probes.
 */
package com.garneno.wotu.middleware;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.anno.DirectResponse;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;

class GlobalResponseAdviceTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    GlobalResponseAdvice advice;

    @DirectResponse
    public String direct() {
        return "raw";
    }

    public String wrapped() {
        return "raw";
    }

    @DirectResponse
    static class DirectController {
        public String any() {
            return "raw";
        }
    }

    @Test
    void bodiesAreWrappedUnlessMarkedDirect() throws Exception {
        ResponseEntity<String> response = rest.getForEntity("/cachetest/get?key=wrapped", String.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getHeaders().getFirst("iswotu")).isEqualTo("1");
        Map<String, Object> body = YvanUtil.jsonToMap(response.getBody());
        assertThat(body.get("success")).isEqualTo(true);
        // The handler's own value, hello, is nested under data by the advice.
        assertThat(body.get("data")).isEqualTo("hello");

        // an answer of another handler mapping (here Spring Boot's actuator) goes out as written
        ResponseEntity<String> health = rest.getForEntity("/actuator/health", String.class);
        assertThat(health.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(YvanUtil.jsonToMap(health.getBody())).containsEntry("status", "UP").doesNotContainKey("success");

        Class<?> converter = StringHttpMessageConverter.class;
        // Index -1 makes the MethodParameter stand for the method's return type, the value the
        // advice would wrap.
        assertThat(advice.supports(new MethodParameter(getClass().getMethod("wrapped"), -1), converter)).isTrue();
        assertThat(advice.supports(new MethodParameter(getClass().getMethod("direct"), -1), converter)).isFalse();
        // A class-level @DirectResponse opts out every method, even one with no annotation of its
        // own.
        assertThat(advice.supports(new MethodParameter(DirectController.class.getMethod("any"), -1), converter)).isFalse();
    }
}
