package com.garneno.wotu.data.jpa;

import com.garneno.wotu.data.jpa.filter.SearchTerm;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Repository that returns a page of entities matching a {@link SearchTerm}.
 */
public abstract interface FilterRepository<TEntity, TKey> {
    /**
     * The pageable sets the page size, number and sort of the result.
     */
    Page<TEntity> filterBy(SearchTerm listFilters, Pageable pageable);
}
