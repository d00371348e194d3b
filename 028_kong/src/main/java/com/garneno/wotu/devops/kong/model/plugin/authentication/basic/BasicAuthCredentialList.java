package com.garneno.wotu.devops.kong.model.plugin.authentication.basic;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import lombok.Data;

/**
 * One page of basic-auth credentials; next is the following page's address, or null.
 */
@Data
public class BasicAuthCredentialList {

  @SerializedName("data")
  private List<BasicAuthCredential> data;

  @SerializedName("next")
  private String next;
}
