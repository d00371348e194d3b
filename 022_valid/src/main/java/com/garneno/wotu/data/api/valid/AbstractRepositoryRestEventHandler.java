/*
 * Hooks Spring Data REST repository events and forwards each one to a matching abstract hook that
 * a subclass implements. Only create and save events first run Bean Validation (JSR 303) on the
 * entity; a violation aborts the event with a JpaValidException before the subclass hook runs.
 * Delete and link events pass through unvalidated.
 */
package com.garneno.wotu.data.api.valid;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.rest.core.annotation.HandleAfterCreate;
import org.springframework.data.rest.core.annotation.HandleAfterDelete;
import org.springframework.data.rest.core.annotation.HandleAfterLinkDelete;
import org.springframework.data.rest.core.annotation.HandleAfterLinkSave;
import org.springframework.data.rest.core.annotation.HandleAfterSave;
import org.springframework.data.rest.core.annotation.HandleBeforeCreate;
import org.springframework.data.rest.core.annotation.HandleBeforeDelete;
import org.springframework.data.rest.core.annotation.HandleBeforeLinkDelete;
import org.springframework.data.rest.core.annotation.HandleBeforeLinkSave;
import org.springframework.data.rest.core.annotation.HandleBeforeSave;
import org.springframework.data.rest.core.annotation.RepositoryEventHandler;

/**
 * 完成 通过jsr 303 校验方法
 * 
 *
 * @param <T>
 */
@RepositoryEventHandler
public abstract class AbstractRepositoryRestEventHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstractRepositoryRestEventHandler.class);

	/**
	 * Looked up by type from the context, and the validator from
	 * RepositoryRestValidAutoConfiguration matches. It must be set before any create or save
	 * event, since validEntity calls it directly.
	 */
	@Autowired
	protected Validator repositoryValidator;

	@HandleBeforeCreate
	public void beforeCreate(T entity) {
		// Validation comes first so onBeforeCreate only sees an entity with no constraint
		// violations; a thrown exception skips the hook entirely.
		validEntity(entity);
		onBeforeCreate(entity);
	}

	@HandleBeforeSave
	public void beforeSave(T entity) {
		validEntity(entity);
		onBeforeSave(entity);
	}

	@HandleBeforeDelete
	public void beforeDelete(T entity) {
		// No validation here, so an entity that breaks its constraints is still forwarded for
		// deletion.
		onBeforeDelete(entity);
	}

	@HandleBeforeLinkSave
	public void beforeLinkSave(T entity) {
		onBeforeLinkSave(entity);
	}

	@HandleBeforeLinkDelete
	public void beforeLinkDelete(T entity) {
		onBeforeLinkDelete(entity);
	}

	@HandleAfterCreate
	public void afterCreate(T entity) {
		onAfterCreate(entity);
	}

	@HandleAfterSave
	public void afterSave(T entity) {
		onAfterSave(entity);
	}

	@HandleAfterDelete
	public void afterDelete(T entity) {
		onAfterDelete(entity);
	}

	@HandleAfterLinkSave
	public void afterLinkSave(T entity) {
		onAfterLinkSave(entity);
	}

	@HandleAfterLinkDelete
	public void afterLinkDelete(T entity) {
		onAfterLinkDelete(entity);
	}

	public abstract void onBeforeCreate(T entity);

	public abstract void onBeforeSave(T entity);

	public abstract void onBeforeDelete(T entity);

	public abstract void onBeforeLinkSave(T entity);

	public abstract void onBeforeLinkDelete(T entity);

	public abstract void onAfterCreate(T entity);

	public abstract void onAfterSave(T entity);

	public abstract void onAfterDelete(T entity);

	public abstract void onAfterLinkSave(T entity);

	public abstract void onAfterLinkDelete(T entity);

	/**
	 * 校验实体
	 * 
	 * @param entity
	 */
	private void validEntity(T entity) {
		Set<ConstraintViolation<T>> set = repositoryValidator.validate(entity);
		// An empty set means the entity is valid, and the method returns without effect.
		if (set != null && set.size() > 0) {
			Iterator<ConstraintViolation<T>> iterator = set.iterator();
			// Only the violation the set's iterator yields first is reported. When there are
			// several, the others are dropped, and which one comes first depends on the set's
			// iteration order.
			if (iterator.hasNext()) {
				ConstraintViolation<T> cv = iterator.next();
				throw new JpaValidException(cv.getMessage());
			}
		}
	}
}
