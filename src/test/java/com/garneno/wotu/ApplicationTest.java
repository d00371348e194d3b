package com.garneno.wotu;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.web.client.RestTemplateRequestCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Every test runs against the one program context, started as demostartApp starts it, with its
 * own settings and the local services. The program needs a token on every request: the
 * TestRestTemplate signs in once as the configured user, as a user does (POST /auth/login), and
 * sends that token on each request to the program that carries no Authorization of its own.
 */
@SpringBootTest(classes = demostartApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(ApplicationTest.SignedIn.class)
public abstract class ApplicationTest {

    /**
     * For another program started in this JVM: Camunda keeps its engines by name in one static
     * registry, so a second engine "default" would take the program's place there, and closing it
     * would leave the program's REST resources with no engine.
     */
    protected static final String NO_ENGINE = "--camunda.bpm.enabled=false";

    @Autowired
    private Environment environment;

    @Autowired
    private SecurityProperties security;

    /** The Authorization header of the signed-in user, for clients other than the TestRestTemplate. */
    protected String authorization() {
        return SignedIn.authorization(environment.getProperty("local.server.port"), security.getUser());
    }

    @TestConfiguration
    static class SignedIn {

        private static volatile String authorization;

        @Bean
        RestTemplateRequestCustomizer<?> signedInRequests(Environment env, SecurityProperties security) {
            return request -> {
                String port = env.getProperty("local.server.port");
                if (request.getURI().getPort() == Integer.parseInt(port) && !request.getHeaders().containsKey(HttpHeaders.AUTHORIZATION)) {
                    request.getHeaders().set(HttpHeaders.AUTHORIZATION, authorization(port, security.getUser()));
                }
            };
        }

        static String authorization(String port, SecurityProperties.User user) {
            if (authorization == null) {
                MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
                form.add("username", user.getName());
                form.add("password", user.getPassword());
                // the program wraps each answer: {success, code, msg, data}
                Map<?, ?> answer = (Map<?, ?>) new RestTemplate().postForObject("http://localhost:" + port + "/auth/login", form, Map.class).get("data");
                authorization = (String) answer.get("tokenHead") + answer.get("token");
            }
            return authorization;
        }
    }
}
