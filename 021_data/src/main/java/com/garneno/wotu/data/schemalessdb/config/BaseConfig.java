package com.garneno.wotu.data.schemalessdb.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Connection settings of the schema-less store, bound from wotu.schemaless.*. type is the display
 * name of a RepositoryType, e.g. "DynamoDB".
 */
@Data
@ConfigurationProperties(prefix = "wotu.schemaless")
public class BaseConfig {

    private String type;

    private String url;

    private String region;

    private String username;

    private String password;
}
