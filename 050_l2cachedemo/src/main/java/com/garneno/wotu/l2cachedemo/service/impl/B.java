/*
 * A serializable single-string value, used as A's item type in the nested generic data that
 * complexData caches.
 */
package com.garneno.wotu.l2cachedemo.service.impl;

import java.io.Serializable;

public class B implements Serializable {
    private String value;

    public B() {
    }

    public B(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
