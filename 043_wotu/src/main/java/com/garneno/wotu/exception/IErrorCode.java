/*
 * Serializable contract pairing an integer error code with its message text.
 */
package com.garneno.wotu.exception;

import java.io.Serializable;

public interface IErrorCode extends Serializable {

    /**
     * 错误码
     * @return
     */
    public int getErrorCode();

    /**
     * 错误信息
     * @return
     */
    public String getMsg();
}
