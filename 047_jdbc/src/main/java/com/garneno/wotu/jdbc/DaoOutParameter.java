/*
 * Exposes dbutils OutParameter under this package, adding no behaviour of its own.
 */
package com.garneno.wotu.jdbc;

import org.apache.commons.dbutils.OutParameter;

public class DaoOutParameter<T> extends OutParameter<T> {

    public DaoOutParameter(int sqlType, Class<T> javaType) {
        super(sqlType, javaType);
    }
}
