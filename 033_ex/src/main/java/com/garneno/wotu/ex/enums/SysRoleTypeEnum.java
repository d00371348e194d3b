package com.garneno.wotu.ex.enums;

/**
 * 用户角色类型，用户信息中的 roleType 以逗号分隔保存这些编码
 */
public enum SysRoleTypeEnum {
    // 平台
    PLATFORM(1),
    // 门店
    STORE(2),
    // 商家
    MERCHANT(3),
    // 三方
    TRILATERAL(4);

    private final Integer code;

    SysRoleTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
