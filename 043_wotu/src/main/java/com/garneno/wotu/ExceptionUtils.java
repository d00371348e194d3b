package com.garneno.wotu;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for exceptions.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The full stack trace, as {@link Throwable#printStackTrace()} prints it. */
    public static String getStackTraceAsString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Returns a RuntimeException as it is and wraps anything else, so that callers can write
     * {@code throw ExceptionUtils.unchecked(e)}.
     */
    public static RuntimeException unchecked(Throwable e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e);
    }
}
