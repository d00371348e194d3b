/*
 * Maps a database column type name to the simple name of a Java type by matching upper-cased
 * prefixes. It also offers one lazily created shared instance, which VelocityUtils places in
 * template contexts as "typeUtils".
 */
package com.garneno.wotu.studio.design.utils;

public class TypeUtils {

    /** 懒汉式单例的安全双重检验升级版 **/
    private static volatile TypeUtils prodTypeUtils;

    // 提供一个接口方便外部拿到此实体类
    public static TypeUtils getInstance() {
        // The outer check skips locking once the instance exists; the volatile field makes a fully
        // built object visible to other threads.
        if (prodTypeUtils == null) {
            synchronized (TypeUtils.class) {
                // A second check under the lock stops two threads that both passed the first check
                // from creating two instances.
                if (prodTypeUtils == null) {
                    prodTypeUtils = new TypeUtils();
                }
            }
        }
        return prodTypeUtils;
    }
    /**
     * 全部转大写，进行判断
     * @param  dataType
     * @return java.lang.String
     **/
    public static String getJavaType(String dataType) {
        if (StringUtils.isEmpty(dataType)) {
            return "Object";
        }
        // Upper-casing and trimming let " varchar(20)" match the VARCHAR prefix.
        dataType = dataType.toUpperCase().trim();
        // 字符串类型
        if (dataType.startsWith("VARCHAR") || dataType.startsWith("CHAR") || dataType.startsWith("TEXT") || dataType.startsWith("NCHAR") || dataType.startsWith("NVARCHAR")) {
            return "String";
        }
        //decimal和float都是浮点数
        if (dataType.startsWith("DECIMAL") || dataType.startsWith("FLOAT")){
            return "Double";
        }

        // This check must run before the INT test, because "INT8" also starts with "INT" and would
        // otherwise map to Integer.
        if (dataType.startsWith("INT8") || dataType.startsWith("BIGINT")) {
            return "Long";
        }

        //Number是oracle数据库的类型 TINYINT是mysql的类型tinyint
        if (dataType.startsWith("INTEGER") || dataType.startsWith("INT") || dataType.startsWith("INT4") || dataType.startsWith("NUMBER")|| dataType.startsWith("TINYINT")) {
            return "Integer";
        }
        // 时间日期类型
        if (dataType.startsWith("DATETIME") || dataType.startsWith("TIMESTAMP") || dataType.startsWith("DATE")) {
            return "Timestamp";
        }
        if (dataType.startsWith("BOOLEAN")){
            return "Boolean";
        }
        // 二进制类型
        if (dataType.startsWith("LONGBLOB"))
            return "byte[]";
        // Any unmatched name, such as "BLOB" or "JSON", falls back to Object.
        return "Object";
    }

}
