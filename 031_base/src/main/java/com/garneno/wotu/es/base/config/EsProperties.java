package com.garneno.wotu.es.base.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The one Elasticsearch index (and type) the es.base managers work on, with the Jest connection
 * settings, bound from jzt.es.*.
 */
@Data
@Component
@ConfigurationProperties(prefix = "jzt.es")
public class EsProperties {

	private String address;

	private String index;

	private String type;

	private int connTimeout = 10000;

	private int readTimeout = 10000;

	private Http http = new Http();

	@Data
	public static class Http {

		private int maxConn = 300;
	}
}
