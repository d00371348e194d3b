package com.garneno.wotu.devops.kong.model.admin.api;

import lombok.Data;

/**
 * A Kong service (upstream target). Gson leaves null fields out of request bodies.
 */
@Data
public class Service {

  private String id;
  private String name;
  private String protocol;
  private String host;
  private Integer port;
  private String path;
}
