/*
 * Registers a SnowflakeService bean from properties bound under wotu.leaf.snowflake, only in a web
 * application.
 */
package com.garneno.wotu.leaf.snowflake.autoconfigure;

import com.garneno.wotu.leaf.snowflake.SnowflakeService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With matchIfMissing false, an absent enable property disables the whole configuration, so the
 * bean appears only when enable is set to true.
 */
@ConditionalOnWebApplication
@Configuration
@ConditionalOnProperty(prefix = "wotu.leaf.snowflake",name = "enable", havingValue = "true", matchIfMissing = false)
@EnableConfigurationProperties({WotuLeafSnowflakeProperties.class})
public class SnowflakeAutoConfugure {


    @Bean
    public SnowflakeService snowflakeService(WotuLeafSnowflakeProperties wotuLeafSnowflakeProperties){
        // Passes zkAddress, port and name unchanged, in that constructor order.
        return new SnowflakeService(wotuLeafSnowflakeProperties.getZkAddress(),wotuLeafSnowflakeProperties.getPort(),wotuLeafSnowflakeProperties.getName());
    }


}
