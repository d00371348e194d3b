/*
 * Checked exception that carries a string code beside its message. Also holds shared message and
 * code constants, and two static helpers: one for stack traces, one for servlet error statuses.
 */
package com.garneno.wotu.ex.exception;

import com.garneno.wotu.Conv;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

public class BusinessException extends Exception {
    public static final String REDISSON_LOCK_TIMEOUT = "REDISSON_LOCK_TIMEOUT";
    public static final String REDIS_LOCK_FAILED = "REDIS_LOCK_FAILED";
    public static final String SYSTEM_ERROR = "网络不给力，小九正在努力的为您寻找解决方案！";
    public static final String REQUEST_PARAM_EMPTY = "请求参数为空";
    public static final String UPDATE_FAIL = "更新数据失败";
    public static final String INSERT_FAIL = "插入数据失败";
    public static final String DELETE_FAIL = "删除数据失败";
    public static final String PARAM_NOT_WHOLE = "参数缺失";
    public static final String REQUEST_PATAM_ERROR = "请求参数异常";
    public static final String PARAM_NOT_VALID = "参数校验错误";
    public static final String AUTH_ERROR = "获取Auth用户信息异常";
    // 异常类型
    public static final String BUSINESS_ERROR = "-1";
    public static final String OUT_ERROR = "1001"; // 外部接口/系统异常
    public static final String BULLET_BOX_ERROR = "1002"; // 弹出框
    public static final String CODE_500 = "500";
    public static final String ZJ_ERROR_CODE = "700"; // 直接抛出显示模式
    public static final String MORE_THAN_10000 = "800"; // 超过 10000 条
    public static final int NO_SUB_ACCT_NO = 9999;

    public static final String DEFAULT_CODE = "0";
    /**
     * Stays "0" unless the two-argument constructor or setCode supplies another value; the
     * message-only constructors keep it.
     */
    private String code = DEFAULT_CODE;

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String code, String message) {
        super(message);
        this.code = code;
    }


    /**
     * Converts only the innermost stack frame, where the throwable was created, through
     * Conv.asString.
     */
    public static String getTrace(Throwable e) {
        return Conv.asString(e.getStackTrace()[0]);
    }

    /**
     * get http status
     * we can get status from request
     *
     * @param request 请求
     * @return 错误状态码，取不到时为 500
     */
    public static HttpStatus getHttpStatus(HttpServletRequest request) {
        // Servlet containers set this attribute when forwarding to an error page; it is absent on
        // ordinary requests.
        Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");
        if (statusCode == null) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
        // HttpStatus.valueOf throws for codes it has no constant for: 404 maps to NOT_FOUND, but
        // 999 falls back to 500.
        try {
            return HttpStatus.valueOf(statusCode);
        } catch (Exception ex) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
