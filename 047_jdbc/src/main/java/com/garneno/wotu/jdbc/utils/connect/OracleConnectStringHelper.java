/*
 * Extracts Oracle thin-driver JDBC URLs, a user name and a password from a semicolon-separated
 * connection string. getUrl upper-cases the text and takes the value between SOURCE= and the next
 * semicolon. From it, getUrl builds a primary URL and an alternative form, returned as a Tuple in
 * that order. getUserName and getPassword scan the segments on their own.
 */
package com.garneno.wotu.jdbc.utils.connect;

import com.garneno.wotu.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类功能说明：Oracle连接字符串助手
 */
public class OracleConnectStringHelper {
    private static final Logger log= LoggerFactory.getLogger(OracleConnectStringHelper.class);

    /**
     * 功能描述：返回URL,返回参数1为主地址，参数2为备份地址
     * 参数以及返回值说明：Tuple<String, String>
     */
    public static Tuple<String,String> getUrl(String text){
        // Everything is upper-cased, including the data source, so both URLs come out in upper
        // case.
        text=text.toUpperCase();

        String url="";
        String url2="";
        String prefix="jdbc:oracle:thin:@";

        // A DESCRIPTION block is passed through as the primary URL, and the alternative stays
        // empty.
        if(text.indexOf("DESCRIPTION")!=-1){
            String ds=getText(text,"SOURCE=",";");
            url=prefix+ds;
            url2="";
        }else {
            String ds = getText(text, "SOURCE=", ";");
            if (ds.indexOf("/") == -1) {
                String[] arr = ds.split(":");
                // Example: host:1521:orcl gives @host:1521:orcl and @host:1521/orcl. host:orcl has
                // two parts and gets the default port 1521 in both forms.
                if (arr.length == 3) {
                    url=prefix+ds;
                    url2= prefix+arr[0] + ":" + arr[1] + "/" + arr[2];
                } else {
                    url= prefix+arr[0] + ":1521:" + arr[1];
                    url2=prefix+arr[0] + ":1521/" + arr[1];
                }
            } else {
                // Example: host:1521/orcl gives @host:1521:orcl and @host:1521/orcl. With no
                // colon, host/orcl gets port 1521 added in both forms.
                if (ds.indexOf(":") != -1) {
                    String[] arr = ds.split("/");
                    url=prefix+arr[0]+":"+arr[1];
                    url2=prefix+ds;
                } else {
                    String[] arr=ds.split("/");
                    url=prefix+arr[0]+":1521:"+arr[1];
                    url2=prefix+ arr[0]+":1521/"+arr[1];
                }
            }

        }
        return new Tuple(url,url2);
    }

    /**
     * 功能描述：获取用户ID
     * 参数以及返回值说明：String 用户ID
     */
    public static String getUserName(String text){
        // Any segment whose key ends with ID matches, such as "User Id", and the first one wins.
        for (String s : text.split(";")) {
            if (s.split("=")[0].trim().toUpperCase().endsWith("ID")) {
                return s.split("=", 2)[1];
            }
        }
        return "";
    }

    /**
     * 功能描述：获取密码
     * 参数以及返回值说明：String 密码
     */
    public static String getPassword(String text){
        return getProd(text,"PASSWORD");
    }

    /**
     * 功能描述：提取字符串
     * 参数以及返回值说明：String 字符串
     */
    private static String getText(String text,String start,String end){
        String str=text.substring(text.indexOf(start)+start.length());
        // If start is absent, indexOf's -1 plus the tag length makes the cut begin early in the
        // text. If no end follows, substring(0, -1) throws StringIndexOutOfBoundsException.
        String str2=str.substring(0,str.indexOf(end));
        return str2;
    }

    /**
     * 功能描述：提资源连接信息
     * 参数以及返回值说明：string 资源连接信息
     */
    private static String getProd(String text,String tag){
        String password="";
        String[] arr=text.split(";");
        for(String s:arr) {
            // The tag may appear anywhere in the upper-cased segment. The first match's text after
            // its first '=' is returned.
            if (s.toUpperCase().indexOf(tag) != -1) {
                password = s.split("=", 2)[1];
                break;
            }
        }
        return password;
    }

}
