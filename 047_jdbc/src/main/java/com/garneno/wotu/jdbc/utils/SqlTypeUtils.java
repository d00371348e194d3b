/*
 * Translates a JDBC type code from java.sql.Types into the name of the Java type that holds such
 * values, written as source text.
 */
package com.garneno.wotu.jdbc.utils;

public class SqlTypeUtils {
	
	/**
	 * Several codes share a result; for example 1, 12 and -1 all give "String".
	 */
	public static String SqlTypeToJavaType(int type) {
		String javaType = "";

		switch (type) {
		case 1:
			// CHAR
			javaType = "String";
			break;

		case 12:
			// VARCHAR
			javaType = "String";
			break;

		case 2:
			// NUMERIC
			javaType = "java.math.BigDecimal";
			break;

		case 3:
			// DECIMAL
			javaType = "java.math.BigDecimal";
			break;

		case -7:
			// BIT
			javaType = "boolean";
			break;

		case -6:
			// TINYINT
			javaType = "byte";
			break;

		case 5:
			// SMALLINT
			javaType = "short";
			break;

		case 4:
			// INTEGER
			javaType = "int";
			break;

		case -5:
			// BIGINT
			javaType = "long";
			break;

		// JDBC FLOAT is double precision, so it maps to double, while REAL maps to float.
		case 6:
			// FLOAT
			javaType = "double";
			break;

		case 7:
			// REAL FLOAT
			javaType = "float";
			break;

		case 8:
			// DOUBLE
			javaType = "double";
			break;
		case -1:
			// LONGVARCHAR
			javaType = "String";
			break;

		case -4:
			// LONGVARBINARY
			javaType = "byte[]";
			break;

		case -3:
			// VARBINARY
			javaType = "byte[]";
			break;

		case 92:
			// TIME
			javaType = "java.sql.Time";
			break;

		case 93:
			// TIMESTAMP
			javaType = "java.sql.Timestamp";
			break;

		case 91:
			// DATE
			javaType = "java.sql.Date";
			break;
		case -2:
			// BINARY
			javaType = "byte[]";
			break;
		// Unlisted codes, such as 0 for NULL, leave javaType at its initial value, so the method
		// returns "" instead of failing.
		default:
			break;
		}

		return javaType;
	}
}
