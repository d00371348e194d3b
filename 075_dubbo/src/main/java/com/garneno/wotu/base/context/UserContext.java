package com.garneno.wotu.base.context;

/**
 * Id of the user a call runs for, per thread (set by UserInfoProviderFilter from the Dubbo
 * attachment userId).
 */
public class UserContext {

    private static final ThreadLocal<Long> USER = new ThreadLocal<>();

    public static void setUser(Long userId) {
        USER.set(userId);
    }

    public static Long getUser() {
        return USER.get();
    }

    public static void clear() {
        USER.remove();
    }
}
