/*
 * Runs once per request: it reads the Authorization header, strips the configured token head and
 * asks JwtTokenUtil for the user the remaining token names. A found user is stored in the security
 * context with its authorities and request details, so later authorization checks see it.
 * Otherwise the context is left untouched, and the entry point or the access rules decide what
 * happens.
 */
package com.garneno.wotu.security.filter;

import com.garneno.wotu.security.utils.JwtTokenUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates a request that carries "Authorization: &lt;tokenHead&gt;&lt;token&gt;" with a valid token;
 * any other request goes on unauthenticated.
 */
public class JwtAuthenticationTokenFilter extends OncePerRequestFilter {

    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        String tokenHead = jwtTokenUtil.getJwtProperties().getTokenHead();
        // For example, with tokenHead "Bearer ", the header "Bearer abc.def.ghi" yields the token
        // "abc.def.ghi"; a header with another scheme, or no header, is skipped.
        if (header != null && header.startsWith(tokenHead)) {
            UserDetails user = jwtTokenUtil.getUserDetailsFromToken(header.substring(tokenHead.length()), UserDetails.class);
            if (user != null) {
                // The credentials are null because the token, not a password, proved the identity.
                UsernamePasswordAuthenticationToken authentication =
                        new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
                authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        }
        // The chain always continues, even with no user, so paths that are open without a token
        // still work.
        chain.doFilter(request, response);
    }
}
