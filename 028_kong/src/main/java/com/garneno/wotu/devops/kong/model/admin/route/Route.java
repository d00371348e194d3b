package com.garneno.wotu.devops.kong.model.admin.route;

import java.util.List;
import lombok.Data;

/**
 * A Kong route; paths are the request path prefixes it matches.
 */
@Data
public class Route {

  private String id;
  private String name;
  private List<String> paths;
}
