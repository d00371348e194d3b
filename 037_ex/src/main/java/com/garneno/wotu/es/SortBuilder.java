package com.garneno.wotu.es;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort clauses of a search, in order.
 */
public class SortBuilder {

    private final List innerList = new ArrayList();

    public boolean isEmpty() {
        return this.innerList.isEmpty();
    }

    public List build() {
        return this.innerList;
    }
}
