/*
 * Checks two parts of single sign-on in the running application: the handling that keeps callers
 * without the admin role away from the admin page, and SSOAuthService turning an OIDC ID token, or
 * an Authentication that holds an OidcUser, into an AuthUser. The first test sends requests with
 * no sign-in through TestRestTemplate. The second builds tokens in memory and calls the service
 * directly, with no HTTP round trip.
 */
package com.garneno.wotu.sso;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;

class AuthFilterTest extends ApplicationTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    SSOAuthService ssoAuthService;

    @Test
    void theAdminPageNeedsTheAdminRoleOtherPagesPass() {
        // no sign-in service context with the admin role: back to the start page
        ResponseEntity<Void> admin = rest.exchange("/ADMIN.html", HttpMethod.HEAD, null, Void.class);
        // A HEAD request is enough because only the status and the Location header are checked;
        // FOUND is 302, a redirect rather than a 401 or 403.
        assertThat(admin.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(admin.getHeaders().getLocation().getPath()).isEqualTo("/index.html");
        // The same request with no sign-in gets 200 on another path, so not every page is
        // redirected.
        assertThat(rest.getForEntity("/cachetest/get?key=sso", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void theCurrentUserIsReadFromTheIdToken() {
        // The claims let each getter be traced to its source: userId and userName both come from
        // preferred_username ("li"), not from the subject "s", while email and givenName come from
        // their own claims.
        OidcIdToken token = OidcIdToken.withTokenValue("t").subject("s").issuedAt(Instant.now()).expiresAt(Instant.now().plusSeconds(60))
                .claim("preferred_username", "li").claim("email", "li@example.com").claim("given_name", "Li").build();
        AuthUser user = ssoAuthService.getCurrentUser(token);
        assertThat(user.getUserId()).isEqualTo("li");
        assertThat(user.getUserName()).isEqualTo("li");
        assertThat(user.getEmail()).isEqualTo("li@example.com");
        assertThat(user.getGivenName()).isEqualTo("Li");
        // A null token gives null rather than an exception.
        assertThat(ssoAuthService.getCurrentUser((OidcIdToken) null)).isNull();
        OidcUser signedIn = new DefaultOidcUser(AuthorityUtils.NO_AUTHORITIES, token);
        // The Authentication overload reaches the same user through its principal, here a
        // DefaultOidcUser with no authorities wrapped in a UsernamePasswordAuthenticationToken.
        assertThat(ssoAuthService.getCurrentUser(new UsernamePasswordAuthenticationToken(signedIn, null)).getUserName()).isEqualTo("li");
    }
}
