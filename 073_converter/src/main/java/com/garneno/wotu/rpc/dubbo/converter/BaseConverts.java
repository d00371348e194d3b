/*
 * Offers the same two-way S/T mapping as an interface with default methods, so an implementer
 * overrides only the directions it needs.
 */
package com.garneno.wotu.rpc.dubbo.converter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface BaseConverts<S, T> {

    /**
     * 正向转化: S -> T
     */
    default T convert(S s) {
        // Without an override, converts turns a list of three items into three nulls.
        return null;
    }

    /**
     * 逆向转化: T -> S
     */
    default S revert(T t) {
        return null;
    }

    /**
     * 正向转化: List<S> -> List<T>
     */
    default List<T> converts(List<S> ss) {
        // Null or empty input gives a new empty ArrayList, never null.
        return ss == null || ss.size() <= 0 ? new ArrayList<>() : ss.stream().map(this::convert).collect(Collectors.toList());
    }

    /**
     * 逆向转化: List<T> -> List<S>
     */
    default List<S> reverts(List<T> ts) {
        return ts == null || ts.size() <= 0 ? new ArrayList<>() : ts.stream().map(this::revert).collect(Collectors.toList());
    }

}
