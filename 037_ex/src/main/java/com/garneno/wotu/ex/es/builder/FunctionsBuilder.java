/*
 * Collects function entries in call order in a list and, when built, returns them under a
 * functions key, the shape FunctionScoreBuilder.functions merges.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FunctionsBuilder {

	private final List<Map<?, ?>> innerList = new ArrayList<>();

	public int size() {
		return this.innerList.size();
	}

	// Adds the weight to the given filter function and appends it
	public FunctionsBuilder filterWeight(Map filterQuery, Float weight) {
		// The caller's map is changed in place and stored by reference, so it must be mutable, and
		// later edits to it show in the list.
		filterQuery.putAll(new JsonWapper().set("weight", weight).getInnerMap());
		this.innerList.add(filterQuery);
		return this;
	}

	public FunctionsBuilder scriptScore(Map scriptScoreQuery) {
		this.innerList.add(scriptScoreQuery);
		return this;
	}

	public boolean isEmpty() {
		return this.innerList.size() <= 0;
	}

	public Map build() {
		if (innerList.size() > 0) {
			return new JsonWapper().set("functions", innerList).getInnerMap();
		}
		return new JsonWapper().getInnerMap();
	}
}
