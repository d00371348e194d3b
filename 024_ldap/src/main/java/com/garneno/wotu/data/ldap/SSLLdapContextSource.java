package com.garneno.wotu.data.ldap;

import org.springframework.ldap.core.support.LdapContextSource;

/**
 * Context source of one LDAP target. An ldaps:// URL is opened over SSL with the JVM's default
 * socket factory and trust store; an ldap:// URL in plain text.
 */
public class SSLLdapContextSource extends LdapContextSource {
}
