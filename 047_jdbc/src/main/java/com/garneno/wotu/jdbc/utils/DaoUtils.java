/*
 * Helpers for the Dao layer. They resolve a connection argument into a Connection plus a close
 * flag, run a DaoRunner on it with timing, build insert and update SQL with aligned parameter
 * lists from annotated entities or maps, wrap a query for paging by database product, and cache
 * pooled data sources in a DynamicRoutingDataSource. exec relies on getConnectionInfo to decide
 * ownership: connections opened here are closed after the runner, while a caller-supplied
 * Connection stays open. Oracle paging adds a PAGETABLEALISERN column, which
 * getInsertMapSqlAndParam drops.
 */
package com.garneno.wotu.jdbc.utils;

import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.garneno.wotu.ApplicationContextHelper;
import com.garneno.wotu.ReflectUtil;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.Tuple;
import com.garneno.wotu.jdbc.ConnectionFactory;
import com.garneno.wotu.jdbc.ConnectionInfo;
import com.garneno.wotu.jdbc.DaoRunner;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.utils.connect.MysqlConnectStringHelper;
import com.garneno.wotu.jdbc.utils.connect.OracleConnectStringHelper;
import com.garneno.wotu.jdbc.utils.connect.SqlserverConnectStringHelper;
import com.garneno.wotu.tuples.TupleFive;
import com.garneno.wotu.util.EncryptionUtils;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.DbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sql帮助类
 */
public class DaoUtils {

    private static final Logger log = LoggerFactory.getLogger(DaoUtils.class);

    @SneakyThrows
    public static Object exec(DbTypeEnum dbType, Object connClass, DaoRunner runner) {
        Connection conn = null;
        //标识是否需要将连接关闭，事务不用关闭
        Boolean closeConn = false;
        // The starting value of closeConn is discarded; the flag from getConnectionInfo decides
        // whether the connection is closed.
        Tuple<Connection, Boolean> connInfo = DaoUtils.getConnectionInfo(dbType, connClass);
        conn = connInfo.v1;
        closeConn = connInfo.v2;
        try {
            long beginTime = System.currentTimeMillis();
            Object result = runner.run(conn);
            long endTime = System.currentTimeMillis();
            long costedTime = endTime - beginTime;
            log.info("--->耗时:{}ms--->" + conn, costedTime);
            return result;
        } finally {
            if (closeConn) {
                //关闭JDBC对象资源
                log.info("--->close connection--->" + conn);
                DbUtils.close(conn);
            }
        }
    }

    /**
     * @param dbType    数据库类型
     * @param connClass 数据库连接串(String)，Connection，DataSource，ConnectionInfo
     * @return Tuple<Connection, Boolean> v1:连接(Connection)，v2:是否在使用完后需要将连接关闭
     */
    @SneakyThrows
    public static <K> Tuple<Connection, Boolean> getConnectionInfo(DbTypeEnum dbType, K connClass) {
        Connection conn = null;
        //标识是否需要将连接关闭，事务不用关闭
        Boolean closeConn = true;
        // A String or ConnectionInfo opens a new connection through ConnectionFactory, and a
        // DataSource hands one out; all three are owned here and closed by exec. A passed-in
        // Connection belongs to the caller, such as an open transaction, so it is flagged to stay
        // open.
        if (connClass instanceof String) {
            String connStr = (String) connClass;
            conn = ConnectionFactory.getConnection(dbType, connStr);
            closeConn = true;
        } else if (connClass instanceof Connection) {
            conn = (Connection) connClass;
            closeConn = false;
        } else if (connClass instanceof DataSource) {
            DataSource dataSource = (DataSource) connClass;
            conn = dataSource.getConnection();
            closeConn = true;
        } else if (connClass instanceof ConnectionInfo) {
            ConnectionInfo connectionInfo = (ConnectionInfo) connClass;
            conn = ConnectionFactory.getConnection(connectionInfo);
            closeConn = true;
        }
        // Any other type, or a null connClass, leaves conn null with the flag still true.
        return new Tuple(conn, closeConn);
    }

    //获取实体类的表名，字段名-字段值，主键名-主键值
    public static TupleFive<String, List<String>, List<Object>, String, Object> getEntityDbInfo(Object entity) {
        // Both the @Table annotation and an @Id field are required; a missing one raises a
        // RuntimeException.
        Table table = entity.getClass().getAnnotation(Table.class);
        if (table == null) {
            throw new RuntimeException("Table注解不允许空值");
        }
        String tableName = table.name();
        List<Field> fields = ReflectUtil.getFields(entity.getClass());
        List<String> fieldNameList = Lists.newArrayList();
        List<Object> fieldValueList = Lists.newArrayList();
        String idName = null;
        Object idValue = null;
        // Builds fieldNameList and fieldValueList in step, so index i of the names always pairs
        // with index i of the values.
        for (Field f : fields) {
            Id idAnno = f.getAnnotation(Id.class);
            Column columnAnno = f.getAnnotation(Column.class);
            Transient transientAnno = f.getAnnotation(Transient.class);
            //不映射
            if (transientAnno != null) {
                continue;
            }
            // A non-blank @Column name wins over the field name; for example, field dictName with
            // @Column(name="dict_name") maps to dict_name.
            String fieldName = (columnAnno != null && StringUtils.isNotBlank(columnAnno.name())) ? columnAnno.name() : f.getName();
            //主键
            if (idAnno != null) {
                idName = fieldName;
                idValue = ReflectUtil.getValue(entity, f.getName());
                continue;
            } else {
                // A repeated column name keeps only its first field's value.
                if (fieldNameList.contains(fieldName)) {
                    continue;
                }
                fieldNameList.add(fieldName);
                fieldValueList.add(ReflectUtil.getValue(entity, f.getName()));
            }
        }
        if (idName == null) {
            throw new RuntimeException("Id注解不允许空值");
        }
        return new TupleFive(tableName, fieldNameList, fieldValueList, idName, idValue);
    }

    public static Tuple<String, List<Object>> getInsertEntitySqlAndParam(Object entity) {
        TupleFive<String, List<String>, List<Object>, String, Object> entityDbInfo = getEntityDbInfo(entity);
        String tableName = entityDbInfo.getValue1();
        List<String> fieldNameList = entityDbInfo.getValue2();
        List<Object> fieldValueList = entityDbInfo.getValue3();
        String idName = entityDbInfo.getValue4();
        Object idValue = entityDbInfo.getValue5();
        // The key column is added only when it has a value, so a null id is left out of the
        // insert.
        if (idValue != null) {
            fieldNameList.add(idName);
            fieldValueList.add(idValue);
        }
        // Example: table t, columns a and b, id 5 gives "insert into t(a,b,id) values(?,?,?)" with
        // values [a, b, 5].
        List<String> preparedList = fieldNameList.stream().map(t -> "?").collect(Collectors.toList());
        String sql = "insert into " + tableName + "(" + Joiner.on(",").join(fieldNameList) + ") values(" + Joiner.on(",").join(preparedList) + ")";
        return new Tuple(sql, fieldValueList);
    }

    public static Tuple<String, List<Object>> getInsertMapSqlAndParam(String tableName, Map<String, Object> map) {
        List<String> fieldNameList = new ArrayList();
        List<Object> fieldValueList = new ArrayList();
        // Column order follows the map's own key iteration order, and names and values are added
        // together so they stay aligned.
        for (String key : map.keySet()) {
            // Skips the row-number column added by Oracle paging in getPageSql, so a row read from
            // a paged query can be inserted again.
            if (key.equalsIgnoreCase("PAGETABLEALISERN")) {
                continue;
            }
            fieldNameList.add(key);
            fieldValueList.add(map.get(key));
        }
        List<String> preparedList = fieldNameList.stream().map(t -> "?").collect(Collectors.toList());
        String sql = "insert into " + tableName + "(" + Joiner.on(",").join(fieldNameList) + ") values(" + Joiner.on(",").join(preparedList) + ")";
        return new Tuple(sql, fieldValueList);
    }

    public static Tuple<String, List<Object>> getUpdateEntitySqlAndParam(Object entity) {
        TupleFive<String, List<String>, List<Object>, String, Object> entityDbInfo = getEntityDbInfo(entity);
        String tableName = entityDbInfo.getValue1();
        List<String> fieldNameList = entityDbInfo.getValue2();
        List<Object> fieldValueList = entityDbInfo.getValue3();
        String idName = entityDbInfo.getValue4();
        Object idValue = entityDbInfo.getValue5();
        // The key value is needed for the WHERE clause, so updating without it fails.
        if (idValue == null) {
            throw new RuntimeException("IdVulue不允许空值");
        }
        List<String> sets = Lists.newArrayList();
        for (int i = 0; i < fieldNameList.size(); i++) {
            sets.add(fieldNameList.get(i) + "=?");
        }
        List<String> preparedList = fieldNameList.stream().map(t -> "?").collect(Collectors.toList());
        // Example: table t, columns a and b, key id 7 gives "update t set a=?,b=? where id=?", and
        // 7 is appended last to match the final placeholder.
        String sql = "update " + tableName + " set " + Joiner.on(",").join(sets) + " where " + idName + "=?";
        fieldValueList.add(idValue);
        return new Tuple(sql, fieldValueList);
    }

    /**
     * 获取分页语句
     */
    @SneakyThrows
    public static String getPageSql(Connection conn, String sql, int page, int pageSize) {
        DbTypeEnum dbType = null;
        // The database kind comes from the connection's metadata product name, not from a
        // DbTypeEnum argument.
        String dbProductName = conn.getMetaData().getDatabaseProductName();
        if (dbProductName.equalsIgnoreCase("mysql")) {
            dbType = DbTypeEnum.MYSQL;
        } else if (dbProductName.equalsIgnoreCase("oracle")) {
            dbType = DbTypeEnum.ORACLE;
        } else if (dbProductName.equalsIgnoreCase("Microsoft SQL Server")) {
            dbType = DbTypeEnum.MSSQL;
        }
        String sqlScript = "";
        // A product that is not recognized gets the query back without paging.
        if (dbType == null) {
            return sql;
        }
        switch (dbType) {
            case MYSQL:
                // page is 1-based: page 3 with pageSize 10 gives offset 20 and "limit 20,10".
                int offset = (page - 1) * pageSize;
                // LIMIT takes a row count, not an end position
                int len = pageSize;
                sqlScript = "select *from (" + sql + ") t limit " + offset + "," + len;
                break;
            case ORCL:
            case ORACLE:
                // page 3 with pageSize 10 gives rows 21 to 30: the inner query stops at ROWNUM 30,
                // and the outer one keeps row numbers from 21 on.
                int start = (page - 1) * pageSize + 1;
                int end = page * pageSize;
                sqlScript = "SELECT * FROM (SELECT ROWNUM AS PAGETABLEALISERN,PAGETABLEALISE.* FROM (" + sql + ") PAGETABLEALISE WHERE ROWNUM <= " + end + ") WHERE PAGETABLEALISERN >= " + start;
                break;
            case MSSQL:
                // SQL Server queries are returned without paging.
                sqlScript = sql;
                break;
            default:
                sqlScript = sql;
                break;
        }
        return sqlScript;
    }

    /**
     * Parses connStr with the helper for its database kind, then fetches a pooled connection for
     * the URL. Returns null when the URL is blank, the type is not handled, or no pool can be
     * reached.
     */
    private static synchronized Connection getConnectionFromDataSource(DbTypeEnum dbType, String connStr) {
        String username = null;
        String password = null;
        Tuple<String, String> oracleUrls = null;
        String url = null;
        Connection conn = null;
        switch (dbType) {
            case MYSQL:
                url = MysqlConnectStringHelper.getUrl(connStr);
                username = MysqlConnectStringHelper.getUsername(connStr);
                password = MysqlConnectStringHelper.getPassword(connStr);
                break;
            case ORACLE:
            case ORCL:
                // The Oracle helper yields two URLs, held as v1 and v2.
                oracleUrls = OracleConnectStringHelper.getUrl(connStr);
                username = OracleConnectStringHelper.getUserName(connStr);
                password = OracleConnectStringHelper.getPassword(connStr);
                break;
            case MSSQL:
                url = SqlserverConnectStringHelper.getUrl(connStr);
                username = SqlserverConnectStringHelper.getUsername(connStr);
                password = SqlserverConnectStringHelper.getPassword(connStr);
                break;
            default:
                break;
        }
        if (DbTypeEnum.MYSQL.getCode().equals(dbType.getCode()) || DbTypeEnum.MSSQL.getCode().equals(dbType.getCode())) {
            if (StringUtils.isNotBlank(url)) {
                conn = _getConnectionFromDataSource(dbType, url, username, password);
            }
        } else if (DbTypeEnum.ORACLE.getCode().equals(dbType.getCode()) || DbTypeEnum.ORCL.getCode().equals(dbType.getCode())) {
            if (StringUtils.isNotBlank(oracleUrls.v1)) {
                conn = _getConnectionFromDataSource(dbType, oracleUrls.v1, username, password);
                // The second Oracle URL is tried only when the first one gives no connection.
                if (conn == null && StringUtils.isNotBlank(oracleUrls.v2)) {
                    conn = _getConnectionFromDataSource(dbType, oracleUrls.v2, username, password);
                }
            }
        }
        return conn;
    }

    /**
     * Caches one data source per URL in the Spring DynamicRoutingDataSource bean and returns a
     * connection from it. Both methods are synchronized on the class, so two callers cannot create
     * the same data source at once.
     */
    private static synchronized Connection _getConnectionFromDataSource(DbTypeEnum dbType, String url, String username, String password) {
        Connection conn = null;
        try {
            DynamicRoutingDataSource dynamicRoutingDataSource = ApplicationContextHelper.getBean(DynamicRoutingDataSource.class);
            if (dynamicRoutingDataSource == null) {
                return conn;
            }
            // The registry key is the MD5 digest of the URL, so equal URLs share one data source.
            String ds = EncryptionUtils.MD5.encrypt(url);
            Map<String, DataSource> dataSourceMap = dynamicRoutingDataSource.getDataSources();
            DataSource dataSource = dataSourceMap.get(ds);
            if (dataSource == null) {
                dataSource = DataSourceUtils.newDataSource(dbType, url, username, password);
                if (dataSource != null) {
                    //测试
                    if (DataSourceUtils.test(dbType, dataSource)) {
                        dynamicRoutingDataSource.addDataSource(ds, dataSource);
                    } else {
                        DataSourceUtils.close(dataSource);
                        dataSource = null;
                    }
                }
            }
            if (dataSource == null) {
                return conn;
            }
            conn = dataSource.getConnection();
        } catch (Exception ex) {
            log.error("--->_getConnectionFromDataSource error--->" + ex.toString());
        }
        return conn;
    }
}
