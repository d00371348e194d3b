package com.garneno.wotu.devops.kong.model.admin.route;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import lombok.Data;

/**
 * One page of routes; next is the address of the following page, or null on the last one.
 */
@Data
public class RouteList {

  @SerializedName("data")
  private List<Route> data;

  @SerializedName("next")
  private String next;
}
