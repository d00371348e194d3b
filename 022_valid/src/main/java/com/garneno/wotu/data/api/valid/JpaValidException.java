package com.garneno.wotu.data.api.valid;

/**
 * Thrown when an entity handed to a Spring Data REST repository fails JSR-303 validation; the
 * message is the violation's message.
 */
public class JpaValidException extends RuntimeException {

	public JpaValidException(String message) {
		super(message);
	}
}
