package com.garneno.wotu.data.jpa;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

/**
 * 使用 IdHelper 生成主键
 */
public class IdGenerator implements IdentifierGenerator {

    /**
     * Every id comes from the shared IdHelper instance.
     */
    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        long id = IdHelper.getInstance().nextId();
        // String keys (StringBaseEntity) take the same number as text.
        return session.getEntityPersister(null, object).getIdentifierType().getReturnedClass() == String.class ? String.valueOf(id) : id;
    }
}
