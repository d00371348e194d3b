package com.garneno.wotu;

/**
 * Thrown when a requested variant or operation is not implemented.
 */
public class NotImplementedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotImplementedException(String message) {
        super(message);
    }
}
