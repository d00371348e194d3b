/*
 * Turns a semicolon-separated key=value connection string into a MySQL JDBC URL, user name and
 * password. Each public method looks up its keys through getProd, which returns the value of the
 * first segment that contains the tag, or an empty string when no segment does.
 */
package com.garneno.wotu.jdbc.utils.connect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类功能说明：MYSQL连接字符串助手
 */
public class MysqlConnectStringHelper {
    private static final Logger log= LoggerFactory.getLogger(MysqlConnectStringHelper.class);

    /**
     * 功能描述：获取MySQL的URL
     * 参数以及返回值说明：String  MySQL的URL
     */
    public static String getUrl(String connStr){
        String server=getProd(connStr,"SERVER");
        String port=getProd(connStr,"PORT");
        String database=getProd(connStr,"DATABASE");

        String url="jdbc:mysql://"+server+":"+port+"/"+database+"?autoReconnect=true&useUnicode=true&characterEncoding=utf-8&zeroDateTimeBehavior=convertToNull&useSSL=false";
        return url;
    }

    /**
     * 功能描述：获取MySQL用户名
     * 参数以及返回值说明：String  MySQL用户名
     */
    public static String getUsername(String connStr){
        String userName=getProd(connStr,"USERID");
        return userName;
    }

    /**
     * 功能描述： 获取MySQL密码。
     * 参数以及返回值说明：String MySQL密码
     */
    public static String getPassword(String connStr){
        String password=getProd(connStr,"PWD");
        return password;
    }

    /**
     * 功能描述：提取连接字符串
     * 参数以及返回值说明：Sting 提取字符串
     */
    private static String getProd(String text,String tag){
        String password="";
        String[] arr=text.split(";");
        for(String s:arr) {
            // The upper-case tag is matched against the whole upper-cased segment, value included.
            // A matching segment with no '=' throws ArrayIndexOutOfBoundsException.
            if (s.toUpperCase().indexOf(tag) != -1) {
                password = s.split("=", 2)[1];
                break;
            }
        }
        return password;
    }
}
