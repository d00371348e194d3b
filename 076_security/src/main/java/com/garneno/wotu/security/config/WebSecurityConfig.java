/*
 * Sets up Spring Security for stateless JWT authentication. When the filter chain is built, the
 * URLs of handler methods marked with IgnoreAuth are first merged into the configured ignored URL
 * list; those URLs and every OPTIONS request are then opened and any other request must be
 * authenticated. A JWT filter runs ahead of the username/password filter, denied or
 * unauthenticated requests go to the JWT handlers, and an optional WotuHttpSecurityConfig bean
 * gets HttpSecurity last. Other beans supply the BCrypt encoder, a DAO-backed
 * AuthenticationManager and the JWT helper objects.
 */
package com.garneno.wotu.security.config;

import cn.hutool.extra.spring.SpringUtil;

import com.garneno.wotu.security.annotations.IgnoreAuth;
import com.garneno.wotu.security.exception.JwtAccessDeniedHandler;
import com.garneno.wotu.security.exception.JwtAuthenticationEntryPoint;
import com.garneno.wotu.security.filter.JwtAuthenticationTokenFilter;
import com.garneno.wotu.security.utils.JwtTokenUtil;

import javax.annotation.Resource;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 安全框架的配置类
 */
@Configuration // 项目启动时加载这个配置类
@EnableWebSecurity // 将Spring Security的配置类
@EnableGlobalMethodSecurity(prePostEnabled = true)
@EnableConfigurationProperties({JwtProperties.class, IgnoreUrlsProperties.class})
@Order(101)
public class WebSecurityConfig {

    // Holds the mutable list of ignored URL patterns; loadIgnoreMethod appends to it before
    // filterChain reads it.
    @Resource
    private IgnoreUrlsProperties ignoreUrlsProperties;

    @Autowired
    UserDetailsService userDetailsService;

    // Optional extension point: when no bean implements the interface the field stays null and the
    // chain is built without it.
    @Autowired(required = false)
    private WotuHttpSecurityConfig wotuHttpSecurityConfig;

    // 资源的拦截策略和 token 验证的必要过滤器
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry registry = http.authorizeRequests();
        // Must run before the loop below, otherwise URLs from IgnoreAuth methods would not yet be
        // in the ignored list and would still require authentication.
        loadIgnoreMethod(SpringUtil.getApplicationContext());
        // 忽略的接口
        for (String url : ignoreUrlsProperties.getIgnoredUrls()) {
            // Each configured or annotated pattern is opened to anonymous access.
            registry.requestMatchers(url).permitAll();
        }
        // Lets CORS preflight requests through, since they carry no Authorization header.
        registry.requestMatchers(HttpMethod.OPTIONS).permitAll();

        // 其他接口需要认证
        registry.anyRequest()
                .authenticated()
                .and()
                .csrf()
                .disable()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .exceptionHandling()
                .accessDeniedHandler(jwtAccessDeniedHandler())
                .authenticationEntryPoint(jwtAuthenticationEntryPoint())
                .and()
                // 在 UsernamePasswordAuthenticationFilter 之前加入 JWT 过滤器
                .addFilterBefore(
                        jwtAuthenticationTokenFilter(),
                        UsernamePasswordAuthenticationFilter.class
                );
        // 配置http
        if (wotuHttpSecurityConfig != null) {
            // Called after all rules above are set and just before build, so it can still change
            // HttpSecurity but adds to an already finished request rule set.
            wotuHttpSecurityConfig.configHttpSecurity(http);
        }
        return http.build();
    }

    /**
     * 处理 IgnoreAuth 注解
     *
     * @param context
     */
    public void loadIgnoreMethod(ApplicationContext context) {
        // Reads every mapped handler from Spring MVC; only the annotation on the handler method
        // itself is checked, and every path pattern of a matching mapping is added.
        // By name: the actuator adds a second RequestMappingHandlerMapping (its controller endpoints).
        RequestMappingHandlerMapping requestMappingHandlerMapping = context.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        Map<RequestMappingInfo, HandlerMethod> mappingToMethodMap = requestMappingHandlerMapping.getHandlerMethods();
        // For example, a method annotated with IgnoreAuth and mapped to "/login" adds "/login" to
        // the ignored list, while a method without the annotation leaves the list unchanged.
        mappingToMethodMap.entrySet().stream().forEach(m -> {
            // 获取接口的方法
            HandlerMethod handlerMethod = m.getValue();
            Method method = handlerMethod.getMethod();
            // 如果方法上没有注解 直接返回
            if (null == method.getAnnotation(IgnoreAuth.class)) return;
            //如果使用了这个注解，忽略的URL添加进去
            m.getKey().getPatternValues().forEach(url -> ignoreUrlsProperties.getIgnoredUrls().add(url));
        });
    }


    // Authenticates username/password logins against the UserDetailsService, comparing with BCrypt
    // hashes. Built on its own: the shared AuthenticationManagerBuilder is already built by
    // Spring Security's AuthenticationConfiguration when HttpSecurity is created.
    @Bean
    AuthenticationManager authenticationManager() {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        // Passwords read from the UserDetailsService must be stored as BCrypt hashes for this
        // comparison to succeed.
        provider.setPasswordEncoder(passwordEncoder());
        return new ProviderManager(provider);
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    JwtAccessDeniedHandler jwtAccessDeniedHandler() {
        return new JwtAccessDeniedHandler();
    }

    @Bean
    JwtAuthenticationEntryPoint jwtAuthenticationEntryPoint() {
        return new JwtAuthenticationEntryPoint();
    }

    @Bean
    JwtAuthenticationTokenFilter jwtAuthenticationTokenFilter() {
        // In a Configuration class these calls go through the bean proxy, so filterChain receives
        // the same singleton objects that are registered here.
        return new JwtAuthenticationTokenFilter();
    }

    @Bean
    JwtTokenUtil jwtTokenUtil() {
        return new JwtTokenUtil();
    }
}
