/*
 * Servlet filter that guards the admin page by Keycloak realm role and passes every other request
 * on. Requests matching the configured ignore list go straight through, except /admin.html, which
 * is always checked. For /admin.html, realm roles are read from the Keycloak security context
 * stored on the request, and callers without "admin" are redirected to /index.html. Requests for
 * any other page continue down the chain whether or not the caller is logged in.
 */
package com.garneno.wotu.sso;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 权限拦截过滤器
 *
 */
public class AuthFilter implements Filter {
    private final static Logger log = LoggerFactory.getLogger(AuthFilter.class);
    private SsoProperties properties;

    public AuthFilter(SsoProperties properties) {
        this.properties = properties;
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)req;
        String pathInfo = request.getPathInfo();
        // The servlet path and path info are joined, so a servlet path "" with path info
        // "/admin.html" still yields "/admin.html".
        String path = request.getServletPath() + (pathInfo == null ? "" : pathInfo);
        // The comparison ignores case, so "/ADMIN.HTML" is also treated as the admin page and
        // cannot bypass the check through the whitelist.
        boolean adminPage = path.equalsIgnoreCase("/admin.html");
        //1 放行过滤路径(若自身可以过滤部分 可不配置到白名单中)
        if (!adminPage && FilterPathHelper.checkWhiteList(properties.getIgnore(), request.getRequestURI())) {
            chain.doFilter(req, res);
            return;
        }

        // The attribute is absent for anonymous requests, so the cast yields null.
        RefreshableKeycloakSecurityContext context = (RefreshableKeycloakSecurityContext)request.getAttribute("org.keycloak.KeycloakSecurityContext");
        //2 如果未登录就放行(管理员页面除外),前端去控制页面展示

        //3 存在请求需要管理员权限
        if (adminPage) {

            //3.1 未登录或不是管理员角色 跳回首页
            Set<String> roles = (context == null || context.getToken() == null || context.getToken().getRealmAccess() == null) ? new HashSet<>() : context.getToken().getRealmAccess().getRoles();
            // A null role set from the token is treated the same as a missing "admin" role.
            if(roles == null || !roles.contains("admin")){
                HttpServletResponse response = (HttpServletResponse)res;
                response.sendRedirect("/index.html");
                // Returning here keeps the chain from running after the redirect has been sent.
                return;
            }

        }
        //4 到这后就放行,交给其他过滤器
        chain.doFilter(req, res);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }
}
