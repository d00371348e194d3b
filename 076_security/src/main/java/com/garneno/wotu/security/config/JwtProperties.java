package com.garneno.wotu.security.config;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Token settings (wotu.security.jwt.*). Without a configured secret, a random one is drawn at each
 * start, so tokens then last only until the program stops.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "wotu.security.jwt")
public class JwtProperties {

    /** HMAC key the tokens are signed with. */
    private String secret = UUID.randomUUID().toString();

    /** Lifetime of a token, in seconds. */
    private long expiration = 86400;

    /** Prefix of the token in the Authorization header. */
    private String tokenHead = "Bearer ";
}
