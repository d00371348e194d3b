/*
 * Callback answering, on each call, whether a logging path is switched on.
 */
package com.garneno.wotu.etl.core.log;

@FunctionalInterface
public interface IsEnableLogs {
    /**
     * 是否启用日志
     *
     * @return boolean
     */
    boolean isEnable();
}
