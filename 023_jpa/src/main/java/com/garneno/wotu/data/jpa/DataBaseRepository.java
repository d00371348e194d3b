/*
 * Declares the shared repository contract: on top of the standard CRUD, paging and Specification
 * queries, it adds access to the EntityManager, reloading an entity from the database, and paged
 * filtering driven by a SearchTerm.
 */
package com.garneno.wotu.data.jpa;

import com.garneno.wotu.data.jpa.filter.SearchTerm;

import javax.persistence.EntityManager;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Keeps Spring Data from creating a repository instance for this generic interface itself.
 */
@NoRepositoryBean
public interface DataBaseRepository<TEntity, TKey> extends JpaRepository<TEntity, TKey>, JpaSpecificationExecutor<TEntity> {
    /**
     * 获取EntityManager
     *
     * @return EntityManager
     */
    EntityManager getEm();

    /**
     * 刷新数据实体
     *
     * @param entity 要刷新的数据实体
     */
    void refresh(TEntity entity);

    /**
     * 根据查询参数进行过滤查询
     *
     * @param searchTerm 查询参数对象
     * @return 符合条件的数据实体分页
     */
    Page<TEntity> filterBy(SearchTerm searchTerm);
}
