/*
 * Static access to the current thread's account context. The first get on a thread creates an
 * empty ThreadUserAccountContextImpl, and every getter here delegates to that object.
 */
package com.garneno.wotu.auth.core.context;

import com.garneno.wotu.auth.core.model.SaleEmployeeDTO;
import com.garneno.wotu.auth.core.model.SysOrgEmployeeDTO;
import com.garneno.wotu.auth.core.model.UserBasicInfoDTO;

/**
 * Holds one ThreadUserAccountContext per thread; the static getters read the current thread's.
 */
public class AuthTokenContext {

    /**
     * The field is private and nothing here removes the value, so a thread keeps the same context
     * object for its whole life.
     */
    private static final ThreadLocal<ThreadUserAccountContext> CONTEXT = ThreadLocal.withInitial(ThreadUserAccountContextImpl::new);

    public static ThreadUserAccountContext get() {
        return CONTEXT.get();
    }

    public static SysOrgEmployeeDTO getSysOrgEmployeeDTO() {
        return get().getSysOrgEmployeeDTO();
    }

    public static SaleEmployeeDTO getSaleEmployeeDTO() {
        return get().getSaleEmployeeDTO();
    }

    public static UserBasicInfoDTO getUserBasicInfoDTO() {
        return get().getUserBasicInfoDTO();
    }

    public static String getTokenPlatformClientType() {
        return get().getTokenPlatformClientType();
    }
}
