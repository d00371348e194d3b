/*
 * Finds a repository type from a configuration name by matching, case-sensitively, each constant's
 * stored name, such as "DynamoDB" or "hbase".
 */
package com.garneno.wotu.data.schemalessdb.core;

public enum RepositoryType {

    DYNAMODB("DynamoDB"),
    HBASE("hbase");

    private String name;

    RepositoryType(String name) {
        this.name = name;
    }

    /**
     * Returns null when nothing matches, including when name is null, since equals on a null
     * argument is false.
     */
    public static RepositoryType createByName(String name){
        RepositoryType result = null;
        for (RepositoryType type : RepositoryType.values()) {
            if (type.name.equals(name)) {
                result = type;
            }
        }
        return result;
    }

}
