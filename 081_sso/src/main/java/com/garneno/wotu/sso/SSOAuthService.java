/*
 * Reads the signed-in user for the current HTTP request from the security context stored in its
 * session under SPRING_SECURITY_CONTEXT. Static helpers return the authentication's name or
 * principal directly. Instance methods build an AuthUser from an OpenID Connect id token.
 * afterPropertiesSet publishes the bean through the static INSTANCE for code that cannot inject
 * it. Every lookup needs a request bound to the calling thread, since currentRequestAttributes
 * throws IllegalStateException otherwise.
 */
package com.garneno.wotu.sso;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class SSOAuthService implements InitializingBean  {
    private final static Logger log = LoggerFactory.getLogger(SSOAuthService.class);

    /**
     * Null until the container has run afterPropertiesSet on this bean.
     */
    public static SSOAuthService INSTANCE;
    @Value("${keycloak.resource}")
    private String resource;

     public static String currentUserId(){
         final RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
         // getSession() with no argument creates a session if the request has none, so this lookup
         // can start one.
         SecurityContextImpl sc = (SecurityContextImpl)((ServletRequestAttributes)requestAttributes).getRequest().getSession().getAttribute("SPRING_SECURITY_CONTEXT");
         if(sc !=null && sc instanceof SecurityContextImpl){
             return sc.getAuthentication().getName();
         }
         return null;
     }

    public static java.security.Principal currentUser(){
        final RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        SecurityContextImpl sc = (SecurityContextImpl)((ServletRequestAttributes)requestAttributes).getRequest().getSession().getAttribute("SPRING_SECURITY_CONTEXT");
        if(sc !=null && sc instanceof SecurityContextImpl){
            Object principal = sc.getAuthentication().getPrincipal();
            // A principal that is not a Principal, such as a plain String username, is replaced by
            // the Authentication, which is itself a Principal.
            return principal instanceof Principal ? (Principal) principal : sc.getAuthentication();
        }
        return null;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        INSTANCE =this;
    }

    public String getCurrentUsername() {
        // Null when the caller did not sign in through OpenID Connect.
        return getCurrentUser()==null?null:getCurrentUser().getUserName();
    }
    public String getCurrentUserId() {
        return currentUserId();
    }

    public AuthUser getCurrentUser() {
        final RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        SecurityContextImpl sc = (SecurityContextImpl)((ServletRequestAttributes)requestAttributes).getRequest().getSession().getAttribute("SPRING_SECURITY_CONTEXT");
        if(sc!=null && sc instanceof SecurityContextImpl){
            return getCurrentUser(sc.getAuthentication());
        }else{
            // Used when the session stores no context.
            return getCurrentUser(SecurityContextHolder.getContext().getAuthentication());
        }
    }

    public AuthUser getCurrentUser(OidcIdToken idToken) {
        // The parameter is already an OidcIdToken, so this test fails only for null.
        if(!(idToken instanceof OidcIdToken)){
            return null;
        }
        AuthUser authUser = new AuthUser();
        OidcIdToken token = (OidcIdToken)idToken;
        // The preferred_username claim fills both id and name, so getCurrentUsername returns that
        // claim. currentUserId returns the authentication's name instead, which can differ.
        authUser.setUserId(((OidcIdToken)token).getPreferredUsername());
        authUser.setUserName(((OidcIdToken)token).getPreferredUsername());
        authUser.setEmail(token.getEmail());
        authUser.setGivenName(token.getGivenName());
        return authUser;
    }

    public AuthUser getCurrentUser(Authentication authentication) {
        // Only an OpenID Connect sign-in carries the id token the user is read from.
        Object principal = authentication != null ? authentication.getPrincipal() : null;
        return principal instanceof OidcUser ? getCurrentUser(((OidcUser) principal).getIdToken()) : null;
    }
}
