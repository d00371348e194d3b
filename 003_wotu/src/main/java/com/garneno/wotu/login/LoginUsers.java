package com.garneno.wotu.login;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * The program's user, from spring.security.user.{name,password,roles}; its password is kept as the
 * BCrypt hash the security setup compares with. Without a configured password a random one is
 * drawn at start and written to the log.
 */
@Configuration
public class LoginUsers {

    private static final Logger log = LoggerFactory.getLogger(LoginUsers.class);

    @Bean
    public UserDetailsService userDetailsService(SecurityProperties properties) {
        SecurityProperties.User user = properties.getUser();
        if (user.isPasswordGenerated()) {
            log.warn("Using generated password for user {}: {}", user.getName(), user.getPassword());
        }
        return new InMemoryUserDetailsManager(User.withUsername(user.getName())
                .password(new BCryptPasswordEncoder().encode(user.getPassword()))
                .roles(user.getRoles().toArray(new String[0]))
                .build());
    }
}
