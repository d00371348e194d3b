package com.garneno.wotu.l2cachedemo.service.impl;

import java.io.Serializable;
import java.util.List;

/**
 * A generic holder, for caching a value with nested type parameters.
 */
public class A<T> implements Serializable {
    private String name;
    private List<T> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
