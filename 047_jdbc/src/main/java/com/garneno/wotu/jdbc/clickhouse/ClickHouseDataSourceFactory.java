package com.garneno.wotu.jdbc.clickhouse;

import com.garneno.wotu.StringUtils;
import com.garneno.wotu.Tuple;

import javax.sql.DataSource;

import ru.yandex.clickhouse.BalancedClickhouseDataSource;

public class ClickHouseDataSourceFactory {

    public static BalancedClickhouseDataSource getDataSource(WotuClickHouseProperties properties) {
        BalancedClickhouseDataSource dataSource = new BalancedClickhouseDataSource(properties.getUrl(), properties);
        return dataSource;
    }

    public static Tuple<DataSource, WotuClickHouseProperties> getDataSourceAndProperties(String connStr) {
        // "server" is tried first and "Host" only if it yields a blank value; likewise
        // uid/Username and pwd/password.
        String host = get(connStr, "server");
        if (StringUtils.isBlank(host)) {
            host = get(connStr, "Host");
        }
        String port = get(connStr, "port");

        String username = get(connStr, "uid");
        if (StringUtils.isBlank(username)) {
            username = get(connStr, "Username");
        }
        String password = get(connStr, "pwd");
        if (StringUtils.isBlank(password)) {
            password = get(connStr, "password");
        }


        String database = get(connStr, "database");

        WotuClickHouseProperties properties = new WotuClickHouseProperties();
        properties.setUrl("jdbc:clickhouse://" + host + ":" + port + "/" + database);
        properties.setDb(database);
        properties.setUser(username);
        properties.setPassword(password);
        // The delay is only stored here; it takes effect when a caller such as ClickHouseService
        // schedules actualization with it.
        properties.setDelay(15);
        BalancedClickhouseDataSource dataSource = new BalancedClickhouseDataSource(properties.getUrl(), properties);
        return new Tuple<>(dataSource, properties);
    }

    /**
     * Returns the value of the first segment whose key matches case-insensitively ("HOST" matches
     * "Host"), skipping segments without '=', and "" when none match.
     */
    private static String get(String connStr, String name) {
        String[] arr = connStr.split(";");
        for (String s : arr) {
            if (s.indexOf("=") != -1) {
                // 只按第一个等号拆分，值可以为空或包含等号
                String[] arr2 = s.split("=", 2);
                if (arr2[0].equalsIgnoreCase(name)) {
                    return arr2[1];
                }
            }
        }
        return "";

    }
}
