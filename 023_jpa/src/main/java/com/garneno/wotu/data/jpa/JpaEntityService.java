/*
 * EntityService on the JPA EntityManager: finds an entity by Long id, taking bizName as the
 * entity's fully qualified class name, and saves by merge.
 */
package com.garneno.wotu.data.jpa;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;

/**
 * EntityService over JPA: the data structure name is the entity's class name.
 */
@Service
public class JpaEntityService implements EntityService<Long> {
    @PersistenceContext
    private EntityManager em;

    @Override
    public Object getEntityById(Long id, String bizName, Boolean returnDto) {
        // An unknown class name throws IllegalArgumentException; a missing row gives null.
        return em.find(ClassUtils.resolveClassName(bizName, getClass().getClassLoader()), id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object save(Object obj, String bizSchema) {
        // Returns the managed copy made by merge, not obj, so later changes belong on the returned
        // object.
        return em.merge(obj);
    }
}
