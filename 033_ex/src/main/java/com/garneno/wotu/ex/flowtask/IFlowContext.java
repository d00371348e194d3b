/*
 * Shared task state; most runners call release() once a chain ends.
 */
package com.garneno.wotu.ex.flowtask;

public interface IFlowContext {
    void release();
}
