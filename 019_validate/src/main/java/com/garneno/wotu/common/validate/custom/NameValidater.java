/*
 * Spring bean implementing ParamValidator that accepts a value only when it is a three-character
 * string starting with 张.
 */
package com.garneno.wotu.common.validate.custom;

import com.garneno.wotu.common.validate.core.ParamValidator;

import org.springframework.stereotype.Component;

@Component
public class NameValidater implements ParamValidator {

    /**
     * 校验是否以张开头，且为3个字！
     */
    @Override
    public Boolean validate(Object value) {
        // Non-String input throws ClassCastException here; null passes the cast but throws
        // NullPointerException at startsWith.
        String name = (String) value;
        String str = "张";
        if (name.startsWith(str) && name.length() == 3) {
            return true;
        } else {
            return false;
        }
    }
}
