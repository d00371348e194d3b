/*
 * Lists the tables and the column metadata of a database through JDBC DatabaseMetaData, choosing
 * catalog and schema filters by DbTypeEnum. Each public lookup opens its own connection from
 * ConnectionFactory with a ConnectionInfo, reads one metadata result set into a list, and closes
 * the result set and the connection in finally. Debug output goes through print, which prints
 * nothing while the static print flag stays false. main runs both lookups against MySQL and
 * Oracle.
 */
package com.garneno.wotu.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.DbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUtils {
	private static final Logger log = LoggerFactory.getLogger(JdbcUtils.class);

	/**
	 * Switch for print; it is private and starts false, so print produces no output unless this
	 * value is changed.
	 */
	private static boolean print = false;

	/**
	 * 取得所有的表
	 */
	@SneakyThrows
	public static List<String> getTables(ConnectionInfo info) {
		List<String> tablesList = new ArrayList<String>();
		Connection conn = null;
		ResultSet rs = null;
		DbTypeEnum dbType = info.dbType;
		try {
			conn = ConnectionFactory.getConnection(info);
			// 获取数据库的元数据
			DatabaseMetaData metaData = conn.getMetaData();
			// 从元数据中获取到所有的表名
			String catalog = null;
			String schemaPattern = null;
			String tableNamePattern = "%";
			String[] types = new String[]{"TABLE"};
			// A null catalog or schema leaves that filter off in JDBC metadata calls, so database
			// types other than Oracle and MySQL list TABLE entries across all catalogs and
			// schemas.
			switch (dbType) {
				case ORACLE:
					// oracle特有，从用户名中取得schemaPattern，必须大写
					schemaPattern = info.username.toUpperCase();
					break;
				case MYSQL:
					// For MySQL the database name acts as the catalog; e.g. dbName wotu and user
					// root give getTables("wotu", "root", "%", {"TABLE"}).
					catalog = info.dbName;
					schemaPattern = info.username;
					break;
				default:
					break;
			}
			rs = metaData.getTables(catalog, schemaPattern, tableNamePattern, types);
			while (rs.next()) {
				tablesList.add(rs.getString("TABLE_NAME"));
			}
			print("tablesList", tablesList);
		} catch (Exception e) {
			// The exception is rethrown unchanged; @SneakyThrows lets a checked SQLException leave
			// without a throws clause.
			throw e;
		} finally {
			// DbUtils.close ignores null, so this also runs when getConnection failed before rs or
			// conn was set.
			DbUtils.close(rs);
			DbUtils.close(conn);
		}
		return tablesList;
	}

	/**
	 * 取得所有的字段
	 */
	@SneakyThrows
	public static List<ColumnVO> getFields(ConnectionInfo info, String tableName) {
		List<ColumnVO> columns = new ArrayList<ColumnVO>();
		Connection conn = null;
		ResultSet rs = null;
		DbTypeEnum dbType = info.dbType;
		try {
			switch (dbType) {
				case ORACLE:
					// 要把url的属性remarksReporting=true放在url中，否则下面的REMARKS取不到值
					if (!info.url.contains("remarksReporting")) {
						if (info.url.contains("?")) {
							info.url = info.url + "&remarksReporting=true";
						} else {
							info.url = info.url + "?remarksReporting=true";
						}
					}
					break;
				case MYSQL:
					break;
				default:
					break;
			}
			conn = ConnectionFactory.getConnection(info);
			// 获取数据库的元数据
			DatabaseMetaData metaData = conn.getMetaData();
			// The table name is upper-cased before the lookup, which matches how Oracle stores
			// unquoted names; a schema of "%" matches any schema.
			rs = metaData.getColumns(info.getDbName(), "%", tableName.toUpperCase(), "%");
			while (rs.next()) {
				ColumnVO vo = new ColumnVO();
				vo.setColumnName(rs.getString("COLUMN_NAME"));
				vo.setColumnType(rs.getString("TYPE_NAME"));
				vo.setJavaSqlType(rs.getInt("DATA_TYPE"));
				vo.setColumnSize(rs.getInt("COLUMN_SIZE"));
				vo.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
				vo.setNullable(rs.getInt("NULLABLE"));
				vo.setRemarks(rs.getString("REMARKS"));
				vo.setColumnDef(rs.getString("COLUMN_DEF"));
				vo.setIsAutoincrement(rs.getString("IS_AUTOINCREMENT"));
				columns.add(vo);
			}
			print("cloumns", columns);
		} catch (Exception e) {
			throw e;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(conn);
		}
		return columns;
	}

	/**
	 * 打印测试
	 */
	private static void print(String tag, Object data) {
		if (print) {
			System.out.println(tag + "--->" + data);
		}
	}

	/**
	 * Reads the MySQL and Oracle addresses from the settings wotu.jdbc.mysql.url and
	 * wotu.jdbc.oracle.url (system properties), both this machine by default.
	 */
	public static void main(String[] args) {
		String mysqlUrl = System.getProperty("wotu.jdbc.mysql.url", "jdbc:mysql://localhost:3306/wotu");
		String oracleUrl = System.getProperty("wotu.jdbc.oracle.url", "jdbc:oracle:thin:@localhost:1521/orcl12cpdb");
		ConnectionInfo info = new ConnectionInfo(DbTypeEnum.MYSQL, "wotu", mysqlUrl, "root", System.getProperty("wotu.jdbc.mysql.password", ""));
		getTables(info);

		// The Oracle entries pass no database name; getTables takes the schema from the
		// upper-cased user name instead.
		ConnectionInfo info2 = new ConnectionInfo(DbTypeEnum.ORACLE, null, oracleUrl, "demo_user", "<password>");
		getTables(info2);
		ConnectionInfo info3 = new ConnectionInfo(DbTypeEnum.MYSQL, "wotu", mysqlUrl, "root", System.getProperty("wotu.jdbc.mysql.password", ""));
		getFields(info3, "devops_host");

		ConnectionInfo info4 = new ConnectionInfo(DbTypeEnum.ORACLE, null, oracleUrl, "demo_user", "<password>");
		getFields(info4, "a_test");
	}
}
