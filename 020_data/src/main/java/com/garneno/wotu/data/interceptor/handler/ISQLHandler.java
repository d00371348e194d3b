/*
 * Declares two generic callbacks, each receiving one parameter of any type.
 */
package com.garneno.wotu.data.interceptor.handler;

public interface ISQLHandler {

    <T> void preHandle(T parameter);


    <T> void postHandle(T parameter);


}
