/*
 * Keeps named LDAP context sources and gives out one shared LdapTemplate per name, built the first
 * time that name is requested. A name must be registered through addContextSources before its
 * template is asked for, and a cached template is never replaced if the source is registered
 * again.
 */
package com.garneno.wotu.data.ldap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.LdapTemplate;

public class DynamicContextSource {

    private Map<String, ContextSource> contextSources = new HashMap<>();

    private ConcurrentHashMap<String, LdapTemplate> ldapTemplates = new ConcurrentHashMap<>();

    public void addContextSources(String name, ContextSource source) {
        this.contextSources.put(name, source);
    }

    public final ContextSource getContextSource(String name) {
        if (name == null) {
            throw new IllegalStateException("No Ldap target selected " + name);
        }
        ContextSource source = contextSources.get(name);
        if (source == null) {
            throw new IllegalArgumentException("No Ldap target selected " + name);
        }
        return source;
    }

    public final LdapTemplate getLdapTemplate(String name) {
        // The lambda runs once per name if it succeeds; an unknown name makes getContextSource
        // throw, nothing is cached, and a later call tries again.
        return ldapTemplates.computeIfAbsent(name, (key) -> {
            LdapTemplate ldapTemplate = new LdapTemplate(getContextSource(name));
            ldapTemplate.setIgnorePartialResultException(true);
            return ldapTemplate;
        });
    }

}
