/*
 * Names of the save operations.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

public enum SaveType {
    insert, update, delete, replaceInto, delete2ReplaceInto, softDelete
}
