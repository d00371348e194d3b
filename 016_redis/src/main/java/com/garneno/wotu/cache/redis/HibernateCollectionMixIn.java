package com.garneno.wotu.cache.redis;

/**
 * Mix-in registered for every Collection. It carries no annotations of its own, so collections
 * keep the mapper's default typing.
 */
public abstract class HibernateCollectionMixIn {
}
