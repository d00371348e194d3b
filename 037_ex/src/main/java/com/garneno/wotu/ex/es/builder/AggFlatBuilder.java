/*
 * Builds one aggregation body by merging fragments into a single map: terms buckets, a score_sort
 * script, a group of top hits, or a field sort entry. Each method writes one top-level key, so
 * repeating a method replaces its earlier fragment. build returns the map itself, unwrapped.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggFlatBuilder {
	
	private Map innerMap = new HashMap();
	
	public int size(){
		return this.innerMap.size();
	}
	
	public AggFlatBuilder set(Map subQuery){
		this.innerMap.putAll(subQuery);
		return this;
	}
	
	public AggFlatBuilder aggs(Map subQuery){
		this.innerMap.putAll(new JsonWapper().set("aggs", subQuery).getInnerMap());
		return this;
	}
	
	public AggFlatBuilder terms(String field,Long size){
		this.innerMap.putAll(new JsonWapper()
				.set("terms", new JsonWapper().set("field", field).set("size", size).getInnerMap())
				.getInnerMap());
		return this;
	}
	
	/**
	 * The order refers to the name score_sort, which is the key scoreSort writes, so ordering is
	 * resolved against a fragment of that name.
	 */
	public AggFlatBuilder terms(String field,Long size,String orderType){
		this.innerMap.putAll(new JsonWapper()
				.set("terms", new JsonWapper().set("field", field).set("size", size)
						.set("order", new JsonWapper().set("score_sort", orderType).getInnerMap())
						.getInnerMap())
				.getInnerMap());
		return this;
	}
	
	/**
	 * Gives {score_sort: {sortType: {script: "_score"}}}, so with sortType "max" the inner key is
	 * max.
	 */
	public AggFlatBuilder scoreSort(String sortType){
		this.innerMap.putAll(new JsonWapper()
				.set("score_sort",
						new JsonWapper().set(sortType,
								new JsonWapper().set("script", "_score").getInnerMap())
								.getInnerMap())
				.getInnerMap());
		return this;
	}
	
	/**
	 * Sets size, limits _source to the listed includes and passes sortList as the sort, all under
	 * group, then top_hits.
	 */
	public AggFlatBuilder group(Long size,String orderType, List <String> sourceList, List<Map<?, ?>> sortList){
		this.innerMap.putAll(new JsonWapper()
				.set("group", new JsonWapper()
						.set("top_hits", new JsonWapper()
								.set("size", size)
								.set("_source", new JsonWapper().set("includes", sourceList).getInnerMap())
								.set("sort", sortList)
								.getInnerMap())
				.getInnerMap())
				.getInnerMap());
		return this;
	}
	
	/**
	 * Writes field itself as the top-level key, so price gives {price: {order: sortType}}.
	 */
	public AggFlatBuilder topHitsSort(String field,String sortType) {
		this.innerMap.putAll(new JsonWapper().set(field, new JsonWapper().set("order", sortType).getInnerMap()).getInnerMap());
		return this;
	}

	public boolean isEmpty(){
		return this.innerMap.size()<=0;
	}

	public Map build(){
		return this.innerMap;
	}
}
