package com.garneno.wotu.middleware.vo.result;

/**
 * Whether an operation succeeded, with a message on failure.
 */
public class BoolResult {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
