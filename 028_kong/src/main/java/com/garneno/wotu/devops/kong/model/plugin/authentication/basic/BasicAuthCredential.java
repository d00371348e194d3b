/*
 * Through @SerializedName, Gson maps each field to its snake_case JSON key; for example,
 * consumerId maps to consumer_id.
 */
package com.garneno.wotu.devops.kong.model.plugin.authentication.basic;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

/**
 * A basic-auth credential of a Kong consumer.
 */
@Data
public class BasicAuthCredential {

  @SerializedName("id")
  private String id;

  @SerializedName("consumer_id")
  private String consumerId;

  @SerializedName("username")
  private String username;

  @SerializedName("password")
  private String password;

  /**
   * A Long, so an absent created_at stays null.
   */
  @SerializedName("created_at")
  private Long createdAt;
}
