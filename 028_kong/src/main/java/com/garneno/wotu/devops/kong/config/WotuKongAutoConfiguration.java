/*
 * Spring configuration that registers a WotuKongService bean built from the bound WotuKongConfig
 * properties, and is active only when the wotu.kong.adminUrl property is set.
 */
package com.garneno.wotu.devops.kong.config;

import com.garneno.wotu.devops.kong.service.WotuKongService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "wotu.kong.adminUrl")
@EnableConfigurationProperties({WotuKongConfig.class})
public class WotuKongAutoConfiguration {

  // Optional injection: if no WotuKongConfig bean exists, the field stays null and that null is
  // what the service constructor receives.
  @Autowired(required = false)
  WotuKongConfig wotuKongConfig;

  @Bean
  public WotuKongService wotuKongService() {
    return new WotuKongService(wotuKongConfig);
  }
}
