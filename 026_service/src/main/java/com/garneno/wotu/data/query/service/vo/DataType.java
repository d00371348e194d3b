/*
 * Names the paramType strings that convertSqlParameters parses as dates.
 */
package com.garneno.wotu.data.query.service.vo;

public  class DataType {
    public static final String DateTime ="DateTime";
    public static final String  Date ="Date";
}
