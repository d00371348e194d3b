/*
 * Runs paged, filtered JPA queries on top of Spring Data's SimpleJpaRepository. A SearchTerm is
 * turned into a Specification by EntitySpecificationBuilder, then handed with the caller's
 * Pageable to the inherited findAll.
 */
package com.garneno.wotu.data.jpa;

import com.garneno.wotu.data.jpa.filter.EntitySpecificationBuilder;
import com.garneno.wotu.data.jpa.filter.SearchTerm;

import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

public class FilterRepositoryImpl<TEntity, TKey> extends SimpleJpaRepository<TEntity, TKey> implements FilterRepository<TEntity, TKey> {

    /**
     * Entity metadata and EntityManager go straight to SimpleJpaRepository, which runs every
     * query.
     */
    public FilterRepositoryImpl(JpaEntityInformation entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
    }

    @Override
    public Page<TEntity> filterBy(SearchTerm listFilters, Pageable pageable) {
        Optional<Specification<TEntity>> opFilters = EntitySpecificationBuilder.parse(listFilters);
        if (opFilters.isPresent()) {
            Specification<TEntity> filters = Specification.where(opFilters.get());
            return findAll(filters, pageable);
        }
        // When parsing yields no Specification, no query runs and an empty page is returned rather
        // than every row.
        return Page.empty();
    }
}
