package com.garneno.wotu.etl.core.datasource.http;

import java.io.Serializable;

/**
 * HTTP 数据源配置
 */
public class HttpDataSourceDsl implements Serializable {
}
