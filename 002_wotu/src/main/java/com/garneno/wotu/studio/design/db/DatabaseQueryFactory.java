/*
 * Builds a screw DatabaseQuery for a DataSource by detecting the database type from its JDBC URL
 * and reflectively creating the matching implementation class. The DataSource given to the public
 * constructor is the only state.
 */
package com.garneno.wotu.studio.design.db;

import cn.smallbun.screw.core.query.DatabaseQuery;
import cn.smallbun.screw.core.util.ExceptionUtils;
import cn.smallbun.screw.core.util.JdbcUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * <p>
 * 查询获取
 * </p>
 */
public class DatabaseQueryFactory implements Serializable {

    private DataSource dataSource;

    private DatabaseQueryFactory() {
    }

    public DatabaseQueryFactory(DataSource source) {
        this.dataSource = source;
    }

    public DatabaseQuery newInstance() {
        try {
            String url;
            // A connection is opened only to read the JDBC URL, and it is closed before the query
            // object is built.
            try (Connection connection = getDataSource().getConnection()) {
                url = connection.getMetaData().getURL();
            }
            Class<? extends DatabaseQuery> query = JdbcUtils.getDbType(url).getImplClass();
            // The implementation class must have a public constructor taking a DataSource, or
            // NoSuchMethodException is wrapped below.
            Constructor<? extends DatabaseQuery> constructor = query.getConstructor(DataSource.class);
            return constructor.newInstance(dataSource);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException | SQLException e) {
            // Reflection and SQL failures are rethrown through ExceptionUtils.mpe as unchecked
            // exceptions, since newInstance declares no checked exceptions.
            throw ExceptionUtils.mpe(e);
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
