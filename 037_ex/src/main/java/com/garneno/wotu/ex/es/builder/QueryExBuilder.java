package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.es.QueryBuilder;

/**
 * The query of a SearchExAction; written into the body only when it holds a clause.
 */
public class QueryExBuilder extends QueryBuilder {

	public boolean isEmpty() {
		return this.innerMap.size() <= 0;
	}
}
