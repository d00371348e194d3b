/*
 * Shared repository contract giving each entity JPA CRUD, paging and Specification-based queries.
 */
package com.garneno.wotu.common.base;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Stops Spring Data from creating a repository for this generic interface itself.
 */
@NoRepositoryBean
public interface BaseDao<E, ID extends Serializable> extends JpaRepository<E, ID>, JpaSpecificationExecutor<E> {
}
