package com.garneno.wotu;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list view over a JSON array (or any list). Reads and writes go straight to the wrapped list,
 * which stays reachable through {@link #innerList} and {@link #getInnerList()}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonArrayWrapper extends AbstractList<Object> {

    /** The wrapped list itself, not a copy. Raw so it can be assigned to any element type. */
    public final List innerList;

    /** Wraps the given list; null wraps a new empty list. */
    public JsonArrayWrapper(List<?> innerList) {
        this.innerList = innerList == null ? new ArrayList<>() : innerList;
    }

    public List getInnerList() {
        return innerList;
    }

    @Override
    public Object get(int index) {
        return innerList.get(index);
    }

    @Override
    public int size() {
        return innerList.size();
    }

    @Override
    public Object set(int index, Object element) {
        return innerList.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        innerList.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return innerList.remove(index);
    }
}
