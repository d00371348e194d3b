/*
 * Names of the transform kinds.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

public enum TransformType {
    deleteTransform
}
