/*
 * A pair whose two values are fixed at construction. creat does the same as the constructor.
 */
package com.garneno.wotu.tuples;

/**
 * 二元组
 */
public class TupleTwo<A, B> {
    private final A a;
    private final B b;

    public TupleTwo(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public static <A, B> TupleTwo<A, B> creat(A a, B b) {
        return new TupleTwo<>(a, b);
    }

    public A getValue1() {
        return a;
    }

    public B getValue2() {
        return b;
    }
}
