package com.garneno.wotu.data.schemalessdb.core;

import com.garneno.wotu.data.aws.dynamodb.DynamoDBRepository;
import com.garneno.wotu.data.schemalessdb.config.BaseConfig;
import com.garneno.wotu.data.schemalessdb.support.Repository;

public class RepositoryFactory {

    /**
     * Returns a repository that has already been initialised with baseConfig, so callers need no
     * separate init call. A type with no repository here (none set, or HBASE) gives null.
     */
    public static Repository build(RepositoryType type, BaseConfig baseConfig) {
        Repository repository = null;
        if (type == null) {
            return null;
        }
        switch (type){
            case DYNAMODB:
                repository = new DynamoDBRepository();
                break;
            default:
                break;
        }
        if (repository != null) {
            repository.init(baseConfig);
        }
        return repository;
    }
}
