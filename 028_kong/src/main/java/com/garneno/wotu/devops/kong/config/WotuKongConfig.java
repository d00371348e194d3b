package com.garneno.wotu.devops.kong.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * wotu.kong.*: the Kong Admin API address (for example http://kong:8001/).
 */
@Data
@ConfigurationProperties(prefix = "wotu.kong")
public class WotuKongConfig {

  private String adminUrl;
}
