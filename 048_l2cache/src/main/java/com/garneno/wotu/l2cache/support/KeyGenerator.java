/*
 * Declares a single contract for deriving a cache key from a method invocation.
 */
package com.garneno.wotu.l2cache.support;

import java.lang.reflect.Method;

/**
 * Cache Key Generator
 * KeyGenerator
 */
public interface KeyGenerator {
    /**
     * Takes the invoked object, the method and its call arguments.
     */
    Object generate(Object target, Method method, Object... params);
}
