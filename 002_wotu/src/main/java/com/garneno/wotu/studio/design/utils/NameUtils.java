/*
 * Name conversion for templates through one shared instance. toUnderline inserts _ before each
 * capital that follows a lowercase letter or digit, then lowercases everything.
 */
package com.garneno.wotu.studio.design.utils;

/**
 * 模板中使用的命名转换
 */
public class NameUtils {

    private static final NameUtils INSTANCE = new NameUtils();

    public static NameUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 驼峰转下划线: MyBook -> my_book
     */
    public String toUnderline(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
