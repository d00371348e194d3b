/*
 * Names of the load strategies.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

public enum LoadType {
    defualtStrategy, selfStrategy, cronStrategy
}
