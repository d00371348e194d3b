package com.garneno.wotu.data.schemalessdb.support;

/**
 * Base of the templates: holds the repository they work on.
 */
public abstract class SchemaLessAccessor {

    private Repository repository;

    public Repository getRepository() {
        return repository;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }
}
