/*
 * Registers a SnowflakeService bean built from the bound WotuLeafSnowflakeProperties, but only in
 * a web application where wotu.leaf.snowflake.enable is "true".
 */
package com.garneno.wotu.leaf.snowflake.autoconfigure;

import com.garneno.wotu.leaf.snowflake.SnowflakeService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Every condition must hold: if the enable property is absent or has any value other than "true",
 * no bean is created.
 */
@ConditionalOnWebApplication
@Configuration
@ConditionalOnProperty(prefix = "wotu.leaf.snowflake",name = "enable",havingValue = "true",matchIfMissing = false)
@EnableConfigurationProperties({WotuLeafSnowflakeProperties.class})
public class SnowflakeAutoConfiguration {
    @Bean
    public SnowflakeService snowflakeService(WotuLeafSnowflakeProperties properties){
        // Arguments are positional, so they must stay in the order ZooKeeper address, port, name.
        return new SnowflakeService(properties.getZkAddress(),properties.getPort(),properties.getName());
    }
}
