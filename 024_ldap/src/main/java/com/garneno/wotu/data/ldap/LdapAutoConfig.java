/*
 * Builds the DynamicContextSource bean from the wotu.ldap property map, turning each entry into a
 * pooled SSLLdapContextSource registered under its map key.
 */
package com.garneno.wotu.data.ldap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({LdapProperties.class})
public class LdapAutoConfig {

    @Autowired
    private LdapProperties ldapProperties;

    @Bean
    public DynamicContextSource configContextSource() {
        DynamicContextSource dynamicContextSource = new DynamicContextSource();
        // Each key becomes the name later passed to getLdapTemplate, and only url, base, admin and
        // adminpass of the entry are read.
        ldapProperties.getLdap().forEach((k, v) -> {
            SSLLdapContextSource ldapContextSource = new SSLLdapContextSource();
            ldapContextSource.setUrl(v.getUrl());
            ldapContextSource.setPooled(true);
            ldapContextSource.setBase(v.getBase());
            ldapContextSource.setUserDn(v.getAdmin());
            ldapContextSource.setPassword(v.getAdminpass());
            // Called directly because these sources are made inside the method rather than as
            // beans, so Spring never runs this initialisation on them.
            ldapContextSource.afterPropertiesSet();
            dynamicContextSource.addContextSources(k, ldapContextSource);
        });
        return dynamicContextSource;
    }

}
