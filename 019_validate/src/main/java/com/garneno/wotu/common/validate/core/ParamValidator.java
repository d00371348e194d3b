package com.garneno.wotu.common.validate.core;

/**
 * 自定义参数校验器
 */
public interface ParamValidator {

    /**
     * 校验通过返回 true
     */
    Boolean validate(Object value);
}
