/*
 * Reads the Authorization header of the current request, strips the configured token prefix and
 * asks JwtTokenUtil to turn the rest into a UserDetails object, either of the subclass's type
 * argument T or of a class the caller passes; the injected request refers to the request being
 * handled, so these methods are meant to be called during request handling.
 */
package com.garneno.wotu.security.api;

import com.garneno.wotu.security.utils.JwtTokenUtil;

import javax.servlet.http.HttpServletRequest;

import java.lang.reflect.ParameterizedType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录基本控制类
 *
 * @param <T> 用户信息
 */
public class JwtBaseController<T extends UserDetails> {

    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @Autowired
    private HttpServletRequest request;

    private Class<T> getTClass() {
        // Works only when the runtime class directly extends JwtBaseController with a concrete
        // type argument, e.g. class UserController extends JwtBaseController<LoginUser> yields
        // LoginUser; otherwise the cast fails.
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * 获取用户信息，如果不能进行转换，可以使用方法 <i>getUserDetailsByToken(Class tClass)</i>
     */
    public T getUserDetailsByToken() {
        String token = getTokenByHeader();
        return jwtTokenUtil.getUserDetailsFromToken(token, getTClass());
    }

    /**
     * 传入自定义的类，直接返回对应的对象，不需要进行类型强转直接使用
     * @param tClass
     * @param <T>
     * @return
     */
    public <T extends UserDetails> T getUserDetailsByToken(Class<T> tClass) {
        String token = getTokenByHeader();
        return jwtTokenUtil.getUserDetailsFromToken(token, tClass);
    }

    /**
     * 从请求头中获取 token， 并去掉前缀
     * @return
     */
    private String getTokenByHeader() {
        String token = request.getHeader("Authorization");
        if (null == token) {
            return null;
        }
        // Removes every occurrence of the prefix, so with a prefix of "Bearer " the header "Bearer
        // abc" becomes "abc"; a missing header gives null.
        return token.replace(jwtTokenUtil.getJwtProperties().getTokenHead(), "");
    }
}
