/*
 * Checked exception that carries only a message text.
 */
package com.garneno.wotu.etl.core.utils;

public class ExtractException extends Exception {
    public ExtractException(String msg) {
        super(msg);
    }
}
