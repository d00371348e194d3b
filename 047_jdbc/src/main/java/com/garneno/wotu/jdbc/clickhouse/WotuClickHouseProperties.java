/*
 * Extends the driver's ClickHouseProperties with the JDBC URL, the host-check delay in seconds,
 * and the database name that ClickHouseService puts before table names.
 */
package com.garneno.wotu.jdbc.clickhouse;

import ru.yandex.clickhouse.settings.ClickHouseProperties;

public class WotuClickHouseProperties extends ClickHouseProperties {
    /**
     * Read by the factory and the service when they construct the balanced data source.
     */
    private String url;
    private int delay = 10; //节点可用性检测间隔，单位秒
    private String db;

    public String getUrl() {
        return url;
    }

    public int getDelay() {
        return delay;
    }

    public String getDb() {
        return db;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDb(String db) {
        this.db = db;
    }
}
