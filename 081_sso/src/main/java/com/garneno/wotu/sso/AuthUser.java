package com.garneno.wotu.sso;

import lombok.Data;

/**
 * The signed-in user as SSOAuthService reads it from the identity token.
 */
@Data
public class AuthUser {
    private String userId;
    private String userName;
    private String email;
    private String givenName;
}
