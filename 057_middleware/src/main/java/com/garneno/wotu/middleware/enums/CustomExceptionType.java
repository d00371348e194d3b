/*
 * Three error kinds, each with a numeric code and a description. CustomException reads its code
 * from here, and RestResponse.fail copies that code into the reply.
 */
package com.garneno.wotu.middleware.enums;

/**
 * 自定义异常类型
 */
public enum CustomExceptionType {
    DATA_ERROR(400, "数据错误"),
    SYSTEM_ERROR(500, "系统错误"),
    BUSINESS_ERROR(501, "业务错误");

    private final int errCode;

    private final String desc;

    CustomExceptionType(int errCode, String desc) {
        this.errCode = errCode;
        this.desc = desc;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getDesc() {
        return desc;
    }
}
