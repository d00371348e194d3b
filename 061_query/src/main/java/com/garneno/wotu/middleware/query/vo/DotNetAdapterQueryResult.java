/*
 * Serializable value holding query results as string-keyed lists of rows (each row a
 * column-to-value map) plus a record count, read and written by Jackson under ResultSet and
 * RecordCount; the LinkedHashMap keeps result sets in insertion order.
 */
package com.garneno.wotu.middleware.query.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DotNetAdapterQueryResult implements Serializable {
	
	@JsonProperty("ResultSet")
	private LinkedHashMap<String, List<Map<String,Object>>> resultSet = new LinkedHashMap<>();
	
	@JsonProperty("RecordCount")
	private long recordCount = 0;
	
	public DotNetAdapterQueryResult(LinkedHashMap<String, List<Map<String,Object>>> resultSet){
		this.resultSet = resultSet;
	}
	
	/**
	 * A count-only result keeps the empty map, so ResultSet serializes as an empty object rather
	 * than null.
	 */
	public DotNetAdapterQueryResult(long recordCount){
		this.recordCount = recordCount;
	}
}
