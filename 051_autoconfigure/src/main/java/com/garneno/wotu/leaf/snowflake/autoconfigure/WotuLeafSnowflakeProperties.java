package com.garneno.wotu.leaf.snowflake.autoconfigure;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * wotu.leaf.snowflake.*: the ZooKeeper address, the port that names this instance there, and the
 * name of the id service.
 */
@Data
@ConfigurationProperties(prefix = "wotu.leaf.snowflake")
public class WotuLeafSnowflakeProperties {

    private boolean enable;

    private String zkAddress;

    private int port;

    private String name;
}
