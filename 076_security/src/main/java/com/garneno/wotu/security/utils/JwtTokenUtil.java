/*
 * Signs and checks tokens with the UTF-8 bytes of the configured secret. generateToken sets the
 * username as subject along with issue and expiry times, and getUserDetailsFromToken validates a
 * token and loads the user by that subject. Both derive the key the same way, so changing the
 * secret invalidates every token already issued.
 */
package com.garneno.wotu.security.utils;

import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTException;
import cn.hutool.jwt.RegisteredPayload;
import cn.hutool.json.JSONException;

import com.garneno.wotu.security.config.JwtProperties;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Issues and reads the signed tokens (HS256) that name a user of the UserDetailsService.
 */
public class JwtTokenUtil {

    @Autowired
    private JwtProperties jwtProperties;

    @Autowired
    private UserDetailsService userDetailsService;

    public JwtProperties getJwtProperties() {
        return jwtProperties;
    }

    public String generateToken(UserDetails userDetails) {
        Date now = new Date();
        // The expiry adds the expiration seconds times 1000 in long arithmetic; for example, 86400
        // gives now plus 86,400,000 ms.
        return JWT.create()
                .setSubject(userDetails.getUsername())
                .setIssuedAt(now)
                .setExpiresAt(new Date(now.getTime() + jwtProperties.getExpiration() * 1000))
                .setKey(key())
                .sign();
    }

    /**
     * The user a valid token names, or null when the token is missing, malformed, badly signed,
     * expired or names no known user.
     */
    public <T extends UserDetails> T getUserDetailsFromToken(String token, Class<T> tClass) {
        if (token == null) {
            return null;
        }
        try {
            JWT jwt = JWT.of(token).setKey(key());
            // validate with leeway 0 checks the signature against the key and the token's time
            // claims, allowing no clock skew.
            if (!jwt.validate(0)) {
                return null;
            }
            // The user is loaded anew on each call, so changed authorities apply at once. A user
            // that is not of type T makes cast throw ClassCastException, which the catch below
            // does not cover.
            return tClass.cast(userDetailsService.loadUserByUsername((String) jwt.getPayload(RegisteredPayload.SUBJECT)));
        } catch (JWTException | JSONException | IllegalArgumentException | UsernameNotFoundException e) {
            return null;
        }
    }

    private byte[] key() {
        return jwtProperties.getSecret().getBytes(StandardCharsets.UTF_8);
    }
}
