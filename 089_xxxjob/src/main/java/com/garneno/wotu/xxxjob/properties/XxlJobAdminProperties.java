/*
 * Binds the admin address string from keys under xxl.job.admin and ignores unknown keys there;
 * XxlJobProperties holds an instance as its admin member.
 */
package com.garneno.wotu.xxxjob.properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xxl.job.admin", ignoreUnknownFields = true)
public class XxlJobAdminProperties {

    private static final Logger log = LoggerFactory.getLogger(XxlJobAdminProperties.class);

    String addresses;

    public String getAddresses() {
        return addresses;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }
}
