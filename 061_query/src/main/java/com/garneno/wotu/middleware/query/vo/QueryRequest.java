/*
 * Serializable query request: a SQL name or script, its parameter list and paging settings, mapped
 * by Jackson to PascalCase JSON keys.
 */
package com.garneno.wotu.middleware.query.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garneno.wotu.data.query.service.vo.QueryParameter;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class QueryRequest implements Serializable {

	@JsonProperty("SqlName")
	private String sqlName;
	
	@JsonProperty("SqlScript")
	private String sqlScript;
	
	@JsonProperty("ParamList")
	private List<QueryParameter> parameters;
	
	/**
	 * Lombok names accessors for a boolean field starting with "is" as isPaged() and setPaged(),
	 * while the JSON key stays IsPaged.
	 */
	@JsonProperty("IsPaged")
	private boolean isPaged;
	
	/**
	 * When JSON omits these keys, the request asks for page 1 with 200 rows.
	 */
	@JsonProperty("PagePosition")
	private int pageNum = 1;
	
	@JsonProperty("PageSize")
	private int pageSize = 200;
}
