/*
 * Callback handed a JDBC Connection that returns any Object result.
 */
package com.garneno.wotu.jdbc;

import java.sql.Connection;

public interface DaoRunner {

    Object run(Connection conn);
}
