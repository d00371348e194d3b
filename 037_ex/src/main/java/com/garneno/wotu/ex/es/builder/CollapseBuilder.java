/*
 * Collects a collapse clause, the field to collapse on plus any named sub-sections, and build
 * returns the same live map without a wrapper key.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.HashMap;
import java.util.Map;

public class CollapseBuilder {
	
	private Map innerMap = new HashMap();
	
	public int size(){
		return this.innerMap.size();
	}
	
	/**
	 * A later call replaces the field.
	 */
	public CollapseBuilder field(String field){
		this.innerMap.putAll(new JsonWapper().set("field", field).getInnerMap());
		return this;
	}

	public CollapseBuilder setNamespace(String field, Map subQuery) {
		this.innerMap.putAll(new JsonWapper().set(field,subQuery).getInnerMap());
		return this;
	}

	public boolean isEmpty(){
		return this.innerMap.size()<=0;
	}

	public Map build(){
		return this.innerMap;
	}
}
