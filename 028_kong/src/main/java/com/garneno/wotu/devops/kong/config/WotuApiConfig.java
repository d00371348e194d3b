package com.garneno.wotu.devops.kong.config;

import lombok.Data;

/**
 * One API published through Kong: a service named name that forwards to
 * protocol://host:port/path, and a route of the same name matching routePath.
 */
@Data
public class WotuApiConfig {

  private String name;
  private String protocol;
  private String host;
  private Integer port;
  private String path;
  private String routePath;
}
