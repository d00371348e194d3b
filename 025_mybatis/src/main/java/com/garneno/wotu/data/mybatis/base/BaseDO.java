package com.garneno.wotu.data.mybatis.base;

import java.io.Serializable;

/**
 * Base of the MyBatis-Plus data objects.
 */
public abstract class BaseDO implements Serializable {
}
