/*
 * Mutable generic holder that pairs an Integer size with a payload of type T; both are set by the
 * constructor and can be replaced later through the setters.
 */
package com.garneno.wotu.etl.core.kafkaRetry.entity;

public class ProducerMsg<T> {

    private Integer size;

    private T data;

    public ProducerMsg(Integer size, T data) {
        this.size = size;
        this.data = data;
    }

    public Integer getSize() {
        return size;
    }

    public T getData() {
        return data;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setData(T data) {
        this.data = data;
    }
}
