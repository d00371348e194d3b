/*
 * Query helpers: split a list into fixed-size chunks, order one list by another's order, and build
 * a boosted match-style query body and sum aggregations.
 */
package com.garneno.wotu.ex.es.util;

import com.garneno.wotu.JsonWapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EsQueryUtil {

	public static final Integer MAX_NUMBER = 1000;

	public static final Integer MAX_PREFIX = 8;

	private static Integer countStep(Integer size,int maxNumber) {
		// Ceiling division: 2500 items with 1000 per chunk give (2500+999)/1000 = 3 chunks; an
		// empty list gives 0.
		return (size + maxNumber - 1) / maxNumber;
	}

	/**
	 * 按照指定条数分割集合
	 */
	public static <T> List<List<T>> getSplitList(List<T> list,int maxNumber) {
		int limit = countStep(list.size(),maxNumber);
		// Chunk n holds items n*maxNumber up to n*maxNumber+maxNumber-1, so the last chunk may be
		// shorter; the chunks stay in the original order because both streams are ordered and
		// toList keeps that order.
		List<List<T>> splitList = Stream.iterate(0, n -> n + 1)
				.limit(limit)
				.parallel()
				.map(page -> list.stream()
						.skip(page * maxNumber)
						.limit(maxNumber)
						.parallel()
						.collect(Collectors.toList()))
				.collect(Collectors.toList());
		return splitList;
	}

	/**
	 * 按照sourceList中的顺序对targetList进行排序
	 * */
	private static <T> void sortBySourceList(List<T> sourceList,List<T> targetList){
		// An item at index i in sourceList maps to size - i, and higher values sort first, so
		// items earlier in sourceList come first; an item missing from sourceList keeps -1.
		targetList.sort((o1, o2) -> {
			int io1 = sourceList.indexOf(o1);
			int io2 = sourceList.indexOf(o2);
			if(io1 != -1){
				io1 = (targetList.size() - io1);
			}
			if(io2 != -1){
				io2 = (targetList.size() - io2);
			}
			return io2 - io1;
		});
	}

	/**
	 * Returns only the inner map {query, operator: and, boost: 100}; the field argument becomes
	 * the query text, not a field name.
	 */
	public static Map buildScoreQuery(String field) {
		JsonWapper jw = new JsonWapper().set("query", field)
				.set("operator", "and")
				.set("boost", 100);
		return jw.getInnerMap();
	}

	public static JsonWapper buildSumAggWapper(List<String> fields) {
		JsonWapper jw = new JsonWapper();
		for (String field : fields) {
			// Each aggregation is named after its field, e.g. ["amt"] gives
			// {"aggs":{"amt":{"sum":{"field":"amt"}}}}; the same field twice still gives one
			// entry.
			jw.set("aggs", field, "sum", "field", field);
		}
		return jw;
	}

}
