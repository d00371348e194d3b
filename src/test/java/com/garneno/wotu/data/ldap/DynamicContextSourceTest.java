/*
 * Checks that the dynamic LDAP context source gives one LdapTemplate per configured name, each
 * working on its own directory. An entry bound through sales is found there but not through hr.
 * Asking for the same name again returns the same template, and an unconfigured name is refused.
 */
package com.garneno.wotu.data.ldap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.ldap.query.LdapQueryBuilder.query;

import com.garneno.wotu.ApplicationTest;

import javax.naming.Name;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.support.LdapNameBuilder;

class DynamicContextSourceTest extends ApplicationTest {
    @Autowired
    DynamicContextSource contextSource;

    @Test
    void eachNamedTargetWorksOnItsOwnDirectory() {
        // A nano-time suffix keeps each run's entry from colliding with one left in the directory.
        String cn = "user-" + System.nanoTime();
        Name dn = LdapNameBuilder.newInstance().add("cn", cn).build();
        DirContextAdapter entry = new DirContextAdapter(dn);
        // The person object class requires cn and sn, so both are set before binding.
        entry.setAttributeValues("objectClass", new String[] {"top", "person"});
        entry.setAttributeValue("cn", cn);
        entry.setAttributeValue("sn", "Sales");
        LdapTemplate sales = contextSource.getLdapTemplate("sales");
        sales.bind(entry);

        AttributesMapper<String> surname = attributes -> (String) attributes.get("sn").get();
        assertThat(sales.search(query().where("cn").is(cn), surname)).containsExactly("Sales");
        // A repeated name returns the same cached template.
        assertThat(contextSource.getLdapTemplate("sales")).isSameAs(sales);
        assertThat(contextSource.getLdapTemplate("hr").search(query().where("cn").is(cn), surname)).isEmpty();
        sales.unbind(dn);
        // After unbind the entry is gone from sales too.
        assertThat(sales.search(query().where("cn").is(cn), surname)).isEmpty();

        // finance is not a configured target, so the lookup throws IllegalArgumentException.
        assertThatThrownBy(() -> contextSource.getLdapTemplate("finance")).isInstanceOf(IllegalArgumentException.class);
    }
}
