/*
 * Issues JWTs on username and password sign-in, and names the user behind the token a request
 * carries. login, marked @IgnoreAuth, has the AuthenticationManager verify the credentials, then
 * signs a token for the resulting principal and returns it with the configured tokenHead. user
 * reads the account back through the inherited getUserDetailsByToken.
 */
package com.garneno.wotu.login;

import com.garneno.wotu.security.annotations.IgnoreAuth;
import com.garneno.wotu.security.api.JwtBaseController;
import com.garneno.wotu.security.utils.JwtTokenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sign-in: POST /auth/login with username and password answers {tokenHead, token}; every other
 * request then sends "Authorization: tokenHead + token". GET /auth/user answers the token's user.
 */
@RestController
@RequestMapping("/auth")
public class LoginController extends JwtBaseController<User> {

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @IgnoreAuth
    @PostMapping("/login")
    public Map<String, String> login(@RequestParam String username, @RequestParam String password) {
        // Wrong credentials make authenticate throw an AuthenticationException, so no token is
        // built.
        Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
        Map<String, String> result = new LinkedHashMap<>();
        // tokenHead is returned alongside the token so the client can put the two together in its
        // Authorization header.
        result.put("tokenHead", jwtTokenUtil.getJwtProperties().getTokenHead());
        // The cast requires the authenticating provider to hand back a UserDetails principal.
        result.put("token", jwtTokenUtil.generateToken((UserDetails) authentication.getPrincipal()));
        return result;
    }

    @GetMapping("/user")
    public String user() {
        return getUserDetailsByToken().getUsername();
    }
}
