/*
 * Builds a jTDS SQL Server JDBC URL, user name and password from a semicolon-separated connection
 * string. When the first key name yields a blank value, it tries alternative key names in turn.
 * Every lookup goes through getProd, and main prints the URL for a sample string.
 */
package com.garneno.wotu.jdbc.utils.connect;

import com.garneno.wotu.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类功能说明：SQLSERVER连接字符串提取助手
 */
public class SqlserverConnectStringHelper {
    private static final Logger log= LoggerFactory.getLogger(SqlserverConnectStringHelper.class);

    /**
     * 功能描述：获取MsSQL的URL
     * 参数以及返回值说明：String MsSQL的URL
     */
    public static String getUrl(String connStr){
        String server=getProd(connStr,"SERVER");
        // After upper-casing, a "Data Source" key matches SOURCE when no SERVER key is found.
        if(StringUtils.isBlank(server)) server=getProd(connStr,"SOURCE");

        String port="1433";
        // A comma splits the host from the port: localhost,1999 gives host localhost and port
        // 1999. Without a comma, port 1433 is kept.
        if(server.indexOf(",")!=-1){
            String[] arr=server.split(",");
            server=arr[0];
            port=arr[1];
        }

        String database=getProd(connStr,"DATABASE");
        // "Initial Catalog" is found through CATALOG when no DATABASE key exists.
        if(StringUtils.isBlank(database)) database=getProd(connStr,"CATALOG");

        String url="";
        url="jdbc:jtds:sqlserver://"+server+":"+port+";DatabaseName="+database;

        return url;
    }

    /**
     * 功能描述：获取MsSQL的用户名
     * 参数以及返回值说明：String MsSQL的用户名
     */
    public static String getUsername(String connStr){
        String userName="";
        userName=getProd(connStr,"UID");
        // UID is tried first, then "User ID", then any key containing ID.
        if(StringUtils.isBlank(userName)) userName=getProd(connStr,"USER ID");
        if(StringUtils.isBlank(userName)) userName=getProd(connStr,"ID");

        return  userName;
    }

    /**
     * 功能描述：MsSQL的登录密码
     * 参数以及返回值说明：String MsSQL的登录密码
     */
    public static String getPassword(String connStr){
        String password="";
        password=getProd(connStr,"PWD");
        // Segments are tested in order, so with several candidates the first segment containing
        // the tag wins.
        if(StringUtils.isBlank(password)) password=getProd(connStr,"PASSWORD");

        return password;
    }

    /**
     * 功能描述：提取连接字符串中指定标签的值
     * 参数以及返回值说明：String 标签的值
     */
    private static String getProd(String text,String tag){
        String password="";
        String[] arr=text.split(";");
        for(String s:arr) {
            if (s.toUpperCase().indexOf(tag) != -1) {
                // The value is the text after the segment's first '='. A matching segment
                // without '=' throws ArrayIndexOutOfBoundsException.
                password = s.split("=", 2)[1];
                break;
            }
        }
        return password;
    }

    public static void main(String[] args){
        /**
         * 测试联接字符串
         */
        String sqlserverStr="server=localhost,1999;ID=sa;PASSWORD=<password>;DATABASE=testdb;";
        System.out.println(getUrl(sqlserverStr));
    }

}
