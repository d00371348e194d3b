package com.garneno.wotu.jdbc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlConnectStringHelper {
	private static final Logger log = LoggerFactory.getLogger(MysqlConnectStringHelper.class);

	public static String getUrl(String connStr) {
		String server = getProd(connStr, "SERVER");
		String port = getProd(connStr, "PORT");

		String database = getProd(connStr, "DATABASE");

		String url = "jdbc:mysql://" + server + ":" + port + "/" + database + "?autoReconnect=true&useUnicode=true&characterEncoding=utf-8&zeroDateTimeBehavior=convertToNull&useSSL=false";
		return url;
	}

	public static String getUsername(String connStr) {
		String userName = getProd(connStr, "USERID");
		return userName;
	}

	public static String getPassword(String connStr) {
		String password = getProd(connStr, "PWD");
		return password;
	}

	/**
	 * The first segment whose upper-cased text contains the tag anywhere is used. Its value is the
	 * text after the first "=". A matching segment with no "=" throws.
	 */
	private static String getProd(String text, String tag) {
		String password = "";
		String[] arr = text.split(";");
		for (String s : arr) {
			if (s.toUpperCase().indexOf(tag) != -1) {
				password = s.split("=", 2)[1];
				break;
			}
		}
		return password;
	}
}
