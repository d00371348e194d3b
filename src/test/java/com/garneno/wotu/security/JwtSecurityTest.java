/*
 * Runs the JWT security against the live server. The injected template, whose requests pass
 * authentication, reads the current user, while a template with no token is refused with 401.
 * Tokens that are signed with another key, malformed or past their expiry are refused. A login
 * with the wrong password returns a failure and no token.
 */
package com.garneno.wotu.security;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONUtil;
import cn.hutool.jwt.JWT;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.security.config.JwtProperties;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class JwtSecurityTest extends ApplicationTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    SecurityProperties security;

    @Autowired
    JwtProperties jwt;

    @LocalServerPort
    int port;

    @Test
    void aValidTokenOpensTheProgramAndNamesItsUser() {
        ResponseEntity<String> user = rest.getForEntity("/auth/user", String.class);
        assertThat(user.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The data field of /auth/user is the name of the configured security user.
        assertThat(JSONUtil.parseObj(user.getBody()).getStr("data")).isEqualTo(security.getUser().getName());

        // A bare TestRestTemplate has no root URI or credentials, so it needs the full URL with
        // the port.
        TestRestTemplate anonymous = new TestRestTemplate();
        ResponseEntity<String> refused = anonymous.getForEntity("http://localhost:" + port + "/auth/user", String.class);
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // The refusal carries a JSON body with code 401, not only the status.
        assertThat(refused.getBody()).contains("\"code\":401");
        // a path of wotu.security.ignored-urls needs no token
        assertThat(anonymous.getForEntity("http://localhost:" + port + "/actuator/health", String.class).getStatusCode())
                .isNotEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void forgedOrExpiredTokensAndWrongPasswordsAreRefused() {
        String name = security.getUser().getName();
        // Signed with a different key but not yet expired, so only the signature check can refuse
        // it.
        String forged = JWT.create().setSubject(name).setExpiresAt(new Date(System.currentTimeMillis() + 60000))
                .setKey("another key".getBytes(StandardCharsets.UTF_8)).sign();
        assertThat(withToken(forged)).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(withToken("not-a-token")).isEqualTo(HttpStatus.UNAUTHORIZED);
        // Signed with the real secret but expired a minute ago, so only the expiry check can
        // refuse it.
        String expired = JWT.create().setSubject(name).setExpiresAt(new Date(System.currentTimeMillis() - 60000))
                .setKey(jwt.getSecret().getBytes(StandardCharsets.UTF_8)).sign();
        assertThat(withToken(expired)).isEqualTo(HttpStatus.UNAUTHORIZED);

        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", name);
        // Appending x makes the password differ from the configured one.
        form.add("password", security.getUser().getPassword() + "x");
        // /auth/login is open through @IgnoreAuth, and a wrong password gets a failure, no token
        String login = new TestRestTemplate().postForObject("http://localhost:" + port + "/auth/login", form, String.class);
        assertThat(JSONUtil.parseObj(login).getBool("success")).isFalse();
        assertThat(login).doesNotContain("token\"");
    }

    /**
     * Sends the token as a Bearer Authorization header on /auth/user and returns only the status.
     */
    private HttpStatus withToken(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        return rest.exchange("/auth/user", HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCode();
    }
}
