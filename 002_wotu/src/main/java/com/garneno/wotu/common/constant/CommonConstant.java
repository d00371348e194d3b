package com.garneno.wotu.common.constant;

/**
 * 常量
 *
 */
public interface CommonConstant {


    /**
     * 0正常
     */
    public static final Integer STATUS_NORMAL = 0;

    /**
     * -1禁用
     */
    public static final Integer STATUS_DISABLE = -1;


    /**
     * 1删除
     */
    public static final Integer DEL_FLAG = 1;


}
