/*
 * Pulls Kerberos settings (user name, krb5 and keytab file paths) from a semicolon-separated
 * key=value string, each getter delegating to getProd, which returns "" when no segment matches.
 */
package com.garneno.wotu.jdbc.utils.connect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiveConnectStringHelper {
    private static final Logger log = LoggerFactory.getLogger(HiveConnectStringHelper.class);

    public static String getUserName(String text) {
        return getProd(text, "kUserName");
    }

    public static String getkrb5FilePath(String text) {
        return getProd(text, "krb5FilePath");
    }

    public static String getkeytabFilePath(String text) {
        return getProd(text, "keytabFilePath");
    }

    private static String getProd(String text, String tag) {
        String password = "";
        String[] arr = text.split(";");
        for (String s : arr) {
            // Both sides are upper-cased, so matching ignores case, but it is still a substring
            // test, so the first segment containing the tag is taken.
            if (s.toUpperCase().indexOf(tag.toUpperCase()) != -1) {
                password = s.split("=", 2)[1];
                break;
            }
        }
        return password;
    }
}
