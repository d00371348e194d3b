/*
 * Supplies Hibernate entity identifiers by delegating to the MyBatis-Plus IdWorker.
 */
package com.garneno.wotu.data.jpa;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

/**
 * 长整型ID生成器
 */
public class LongIdGenerator implements IdentifierGenerator {
    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        // The primitive long from IdWorker is autoboxed to Long, which satisfies the Serializable
        // return type; the entity being saved is passed through.
        return IdWorker.getId(object);
    }
}
