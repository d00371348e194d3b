package com.garneno.wotu.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * Launcher: runs one in-memory LDAP server (UnboundID) per argument "port=baseDn", each holding
 * only its base entry and accepting "cn=admin,{baseDn}" with the password "admin".
 */
public class LdapServer {

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            String[] portBase = arg.split("=", 2);
            String base = portBase[1];
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
            config.addAdditionalBindCredentials("cn=admin," + base, "admin");
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), Integer.parseInt(portBase[0]), null));
            // With the schema unset, entries are not checked against any schema, unlike a
            // directory server that enforces one.
            config.setSchema(null);
            InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
            String rdn = base.substring(base.indexOf('=') + 1, base.indexOf(','));
            server.add("dn: " + base, "objectClass: top", "objectClass: domain", "dc: " + rdn);
            server.startListening();
            System.out.println("ldap " + base + " on " + portBase[0]);
        }
        Thread.currentThread().join();
    }
}
