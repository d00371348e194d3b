package com.garneno.wotu.data.jpa;

import com.garneno.wotu.IdHelper;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

/**
 * 使用 IdHelper 生成主键
 */
public class IdGenerator implements IdentifierGenerator {

    /**
     * The session and entity are ignored. Every id comes from the shared IdHelper instance.
     */
    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        return IdHelper.getInstance().nextId();
    }
}
