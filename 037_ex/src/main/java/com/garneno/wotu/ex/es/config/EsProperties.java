/*
 * Holds the Elasticsearch settings bound from properties under the jzt.es prefix, with defaults
 * for connection keep-alive, the two timeouts and the nested HTTP pool limits; Lombok generates
 * the getters and setters that binding uses.
 */
package com.garneno.wotu.ex.es.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "jzt.es")
public class EsProperties {

	/**
	 * 是否开启es的管理模块
	 */
	private Boolean enableEsManager;

	/**
	 * IP:
	 */
	private String host;
	/**
	 * 端口
	 */
	private Integer port;
	/**
	 * ES地址
	 */
	private String address;
	private String highLevelAddress;
	/**
	 * 连接池管理参数 ,默认活多久
	 */
	private Integer keepAliveStrategy = 180000;

	private Http http = new Http();

	private int connTimeout = 10000;
	private int readTimeout = 10000;

	/**
	 * Bound from jzt.es.http.*, so leaving those properties out keeps the pool at 300 connections
	 * in total and 300 per host.
	 */
	@Data
	public static class Http {

		/**
		 * 支持的获取连接的最大数
		 */
		private int maxConn = 300;

		/**
		 * 路由数:分配给同一个host的连接数
		 */
		private int maxConnPerRoute = 300;

	}
}
