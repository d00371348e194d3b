/*
 * Declares the operations for a consumer's basic-auth credentials: add one by username and
 * password, list them whole or a page at a time by size and offset, and delete one by its id.
 */
package com.garneno.wotu.devops.kong.api.plugin.authentication;

import com.garneno.wotu.devops.kong.model.plugin.authentication.basic.BasicAuthCredential;
import com.garneno.wotu.devops.kong.model.plugin.authentication.basic.BasicAuthCredentialList;

/**
 * credentials for basic-auth plugin
 */
public interface BasicAuthService {

  BasicAuthCredential addCredentials(String consumerId, String username, String password);

  BasicAuthCredentialList listCredentials(String consumerId);

  BasicAuthCredentialList listCredentials(String consumerId, Long size, String offset);

  void deleteCredentials(String consumerId, String credentialId);
}
