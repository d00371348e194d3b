/*
 * An immutable group of five independently typed values, read back through getValue1 to getValue5.
 */
package com.garneno.wotu.tuples;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Five values of fixed types.
 */
@Getter
@AllArgsConstructor
public class TupleFive<A, B, C, D, E> {
    private final A value1;
    private final B value2;
    private final C value3;
    private final D value4;
    private final E value5;
}
