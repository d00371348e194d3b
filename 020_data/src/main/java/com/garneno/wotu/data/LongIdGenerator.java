/*
 * Gives Hibernate entities long ids taken from MyBatis-Plus's IdWorker.
 */
package com.garneno.wotu.data;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

public class LongIdGenerator implements IdentifierGenerator {

	@Override
	public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {

		// The entity being saved is passed on to IdWorker.
		return IdWorker.getId(object);
	}

}
