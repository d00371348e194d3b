/*
 * Boxed types let a reply that omits success or errorCode leave null, which is distinct from false
 * or 0. Callers must check getSuccess for null before unboxing it.
 */
package com.garneno.wotu.middleware.i9.vo;

import java.io.Serializable;

/**
 * Fields every Yunzhijia gateway reply carries besides its data.
 */
public class Response implements Serializable {
    private Boolean success;
    private String error;
    private Integer errorCode;

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
