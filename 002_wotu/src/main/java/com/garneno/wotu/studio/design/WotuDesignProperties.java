/*
 * Binds settings under the prefix "wotu.studio.design" to an auth string, null until set, and a
 * url that defaults to the empty string; unknown keys are ignored.
 */
package com.garneno.wotu.studio.design;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "wotu.studio.design", ignoreUnknownFields = true)
public class WotuDesignProperties {

  private String auth;

  private String url = "";


  public String getAuth() {
    return auth;
  }

  public String getUrl() {
    return url;
  }

  public void setAuth(String auth) {
    this.auth = auth;
  }

  public void setUrl(String url) {
    this.url = url;
  }

}
