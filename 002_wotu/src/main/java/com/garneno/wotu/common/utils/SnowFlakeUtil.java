/*
 * Hands out Long ids from one shared Hutool Snowflake, created with worker id 1 and datacenter id
 * 1.
 */
package com.garneno.wotu.common.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * snowflake generator
 *
 */
public class SnowFlakeUtil {
    private static final Logger log = LoggerFactory.getLogger(SnowFlakeUtil.class);

    private static Snowflake snowflake = IdUtil.createSnowflake(1, 1);

    public static Long nextId() {
        return snowflake.nextId();
    }

}
