/*
 * Turns a connection string of semicolon-separated key=value parts into Oracle thin JDBC URLs, a
 * user name and a password. getUrl upper-cases the whole input, takes the text between SOURCE= and
 * the next semicolon, and returns two URL forms: a colon-separated SID form first and a
 * slash-separated service form second, where one can be built. The user name and password lookups
 * scan the parts in order and keep the text after the first equals sign.
 */
package com.garneno.wotu.jdbc;

import com.garneno.wotu.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleConnectStringHelper {
	private static final Logger log = LoggerFactory.getLogger(OracleConnectStringHelper.class);

	/**
	 * # <? Is a placeholder for your server name or address.
	 * jdbc:oracle:thin:@<?>:1521:<dbname>  TCP protocol
	 * jdbc:oracle:oci:@<tnsname> IPC protocol
	 *
	 * jdbc:oracle:thin 的url还可以写成@<?>:1521/<dbname>
	 */
	public static Tuple<String, String> getUrl(String text) {
		text = text.toUpperCase();
		String url = "";
		String url2 = "";
		String prefix = "jdbc:oracle:thin:@";

		//模式1
		if (text.indexOf("DESCRIPTION") != -1) {
			//(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=203.0.113.1)(PORT=1521))(CONNECT_DATA=(SERVER=dedicated)(SERVICE_NAME=service)))
			String ds = getText(text, "SOURCE=", ";");
			url = prefix + ds;
			url2 = "";
			//模式2
		} else {
			String ds = getText(text, "SOURCE=", ";");
			if (ds.indexOf("/") == -1) {
				//模式3
				String[] arr = ds.split(":");
				// E.g. HOST:1521:ORCL gives url ...@HOST:1521:ORCL and url2 ...@HOST:1521/ORCL;
				// with two parts, such as HOST:ORCL, port 1521 is inserted into both forms.
				if (arr.length == 3) {
					//<?>:1521:<dbname>
					url = prefix + ds;
					url2 = prefix + arr[0] + ":" + arr[1] + "/" + arr[2];
				} else {
					url = prefix + arr[0] + ":1521:" + arr[1];
					url2 = prefix + arr[0] + ":1521/" + arr[1];
				}
				//模式4
			} else {
				if (ds.indexOf(":") != -1) {
					//jdbc:oracle:thin:@<?>:1521:<dbname>
					String[] arr = ds.split("/");
					url = prefix + arr[0] + ":" + arr[1];
					url2 = prefix + ds;
				} else {
					String[] arr = ds.split("/");
					url = prefix + arr[0] + ":1521:" + arr[1];
					url2 = prefix + arr[0] + ":1521/" + arr[1];
				}
			}
		}
		return new Tuple<String, String>(url, url2);
	}

	/**
	 * "ID" matches any key ending with it, such as "User Id". The first match wins.
	 */
	public static String getUserName(String text) {
		for (String s : text.split(";")) {
			if (s.split("=")[0].trim().toUpperCase().endsWith("ID")) {
				return s.split("=", 2)[1];
			}
		}
		return "";
	}

	public static String getPassword(String text) {
		return getProd(text, "PASSWORD");
	}

	private static String getText(String text, String start, String end) {
		// If no end marker follows the start, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String m = text.substring(text.indexOf(start) + start.length());
		m = m.substring(0, m.indexOf(end));
		return m;
	}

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
