/*
 * Backs each repository with SimpleJpaRepository plus the extra contract. filterBy turns a
 * SearchTerm into a Sort, a PageRequest and, when EntitySpecificationBuilder yields one, a
 * Specification, then hands them to the inherited findAll. A separate flush path works on a
 * Hibernate SessionImpl: flush checks that the session is open, then doFlush pulses the
 * transaction coordinator, requires a transaction, refuses to run inside a cascade, passes a
 * FlushEvent to the class's own WotuFlushEventListener and finally runs any delayed JTA
 * after-completion work.
 */
package com.garneno.wotu.data.jpa;

import com.garneno.wotu.StringUtils;
import com.garneno.wotu.data.jpa.EventListener.WotuFlushEventListener;
import com.garneno.wotu.data.jpa.filter.EntitySpecificationBuilder;
import com.garneno.wotu.data.jpa.filter.SearchTerm;

import javax.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.HibernateException;
import org.hibernate.event.spi.FlushEvent;
import org.hibernate.internal.SessionImpl;
import org.hibernate.resource.transaction.backend.jta.internal.JtaTransactionCoordinatorImpl;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

public class DataBaseRepositoryImpl<TEntity, TKey> extends SimpleJpaRepository<TEntity, TKey> implements DataBaseRepository<TEntity, TKey> {
    private final JpaEntityInformation<TEntity, ?> entityInformation;
    private final EntityManager em;

    /**
     * Both arguments also go to the superclass, so inherited queries and the added methods share
     * one EntityManager.
     */
    public DataBaseRepositoryImpl(JpaEntityInformation entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityInformation = entityInformation;
        this.em = entityManager;
    }

    /**
     * 获取EntityManager
     *
     * @return EntityManager
     */
    @Override
    public EntityManager getEm() {
        return em;
    }

    /**
     * 刷新实体持久态
     *
     * @param entity 要刷新的实体
     */
    @Override
    @Transactional
    public void refresh(TEntity entity) {
        // Overwrites the entity's fields with the database state and drops unflushed changes; the
        // entity must be managed by this EntityManager.
        em.refresh(entity);
    }

    /**
     * 根据组合的查询参数过滤
     *
     * @param listFilters 组合的查询参数
     * @return 实体分页对象
     */
    @Override
    public Page<TEntity> filterBy(SearchTerm listFilters) {

        /*
         * 排序
         * 分页
         * */
        Sort sort = Sort.unsorted();
        // Each comma-separated property becomes an ascending order, e.g. "name,code" sorts by
        // name, then by code; a null or empty sortBy leaves the results unsorted.
        if (!StringUtils.isNullOrEmpty(listFilters.getSortBy())) {
            List<Sort.Order> orders = new ArrayList<>();
            String[] list = listFilters.getSortBy().split(",");
            for (String order : list) {
                orders.add(new Sort.Order(Sort.Direction.ASC, order));
            }
            sort = Sort.by(orders);
        }

        // PageRequest rejects a size below 1, so a size of 0 is replaced by 10000; the page index
        // is zero-based.
        PageRequest pageable = PageRequest.of(listFilters.getPage(), listFilters.getSize() == 0 ? 10000 : listFilters.getSize(), sort);

        /*
         * 条件
         * */
        Optional<Specification<TEntity>> opFilters = EntitySpecificationBuilder.parse(listFilters);
        // Without a parsed condition, the query pages over all rows with only the sort applied.
        if (opFilters.isPresent()) {
            Specification<TEntity> filters = Specification.where(opFilters.get());
            return findAll(filters, pageable);
        } else {
            return findAll(pageable);
        }
    }


    public void flush(SessionImpl session) throws HibernateException {
        session.checkOpen();
        doFlush(session);
    }

    /**
     * Skips a closed session so that its coordinator is not pulsed.
     */
    protected void pulseTransactionCoordinator(SessionImpl session) {
        if (!session.isClosed()) {
            session.getTransactionCoordinator().pulse();
        }
    }


    private void checkTransactionNeededForUpdateOperation(SessionImpl session) {
        session.checkTransactionNeededForUpdateOperation("no transaction is in progress");
    }


    /**
     * Only a JTA coordinator has delayed after-completion callbacks to process; other coordinators
     * are left as they are.
     */
    protected void delayedAfterCompletion(SessionImpl session) {
        if (session.getTransactionCoordinator() instanceof JtaTransactionCoordinatorImpl) {
            ((JtaTransactionCoordinatorImpl) session.getTransactionCoordinator()).getSynchronizationCallbackCoordinator().processAnyDelayedAfterCompletion();
        }
    }


    /**
     * The order matters: the coordinator is pulsed and the transaction is checked before any work,
     * and the cascade check stops a flush from starting while the persistence context is in the
     * middle of a cascade.
     */
    private void doFlush(SessionImpl session) {
        pulseTransactionCoordinator(session);
        checkTransactionNeededForUpdateOperation(session);
        try {
            if (session.getPersistenceContext().getCascadeLevel() > 0) {
                throw new HibernateException("Flush during cascade is dangerous");
            }
            FlushEvent event = new FlushEvent(session);
            wotuFlushEventListener.onFlush(event);
            delayedAfterCompletion(session);
        } catch (RuntimeException e) {
            // Any runtime failure, including the cascade refusal, goes through the session's
            // exception converter before it is rethrown.
            throw session.getExceptionConverter().convert(e);
        }
    }

    private final WotuFlushEventListener wotuFlushEventListener = new WotuFlushEventListener();


}
