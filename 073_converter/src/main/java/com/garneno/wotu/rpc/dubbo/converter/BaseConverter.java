/*
 * Maps values between type S and type T in both directions: subclasses implement single-item
 * convert and revert, and the list methods apply them to each element in order.
 */
package com.garneno.wotu.rpc.dubbo.converter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class BaseConverter<S, T> {

    /**
     * 正向转化: source -> target
     */
    public abstract T convert(S source);

    /**
     * 正向转化: sources[] -> targets[]
     */
    public List<T> convertList(List<S> sources) {
        // Null or empty input returns a new empty ArrayList, never null; otherwise results keep
        // the input order.
        return sources == null || sources.size() <= 0 ? new ArrayList<>() : sources.stream().map(this::convert).collect(Collectors.toList());
    }

    /**
     * 反向转化: target -> source
     */
    public abstract S revert(T target);

    /**
     * 反向转化: targets[] -> sources[]
     */
    public List<S> revertList(List<T> targetList) {
        // Same null and empty handling as convertList, using revert for each element.
        return targetList == null || targetList.size() <= 0 ? new ArrayList<>() : targetList.stream().map(this::revert).collect(Collectors.toList());
    }

}
