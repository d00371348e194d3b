/*
 * Unchecked exception, carrying only a message, for query filter conditions that are not valid.
 */
package com.garneno.wotu.data.jpa.filter;

/**
 * 查询过滤条件不合法异常
 */
public class WrongFilterException extends RuntimeException {

	private static final long serialVersionUID = 4161427932319403537L;

	public WrongFilterException(String msg) {
		super(msg);
	}

}
