/*
 * Serializable query result pairing a DataSet with a record count, exposed to Jackson as ResultSet
 * and RecordCount like the map-based adapter result.
 */
package com.garneno.wotu.middleware.query.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garneno.wotu.data.query.service.vo.DataSet;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class QueryResult implements Serializable {
	
	@JsonProperty("ResultSet")
	private DataSet resultSet = new DataSet();
	
	@JsonProperty("RecordCount")
	private long recordCount = 0;
	
	public QueryResult(DataSet resultSet){
		this.resultSet = resultSet;
	}
	
	/**
	 * A count-only result keeps a new empty DataSet instead of null.
	 */
	public QueryResult(long recordCount){
		this.recordCount = recordCount;
	}
}
