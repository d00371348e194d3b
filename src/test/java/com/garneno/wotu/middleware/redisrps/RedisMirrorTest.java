/*
 * Checks the Redis mirror of CachedItem from two directions. The first test makes JPA writes
 * inside TransactionTemplate transactions: it commits an insert, rolls back a rename, and commits
 * a logical delete, reading the Redis copy by id after each step. The second test inserts a row
 * with plain JDBC, which does not go through JPA. That means the first byCode call must read the
 * database and the second must be answered from Redis.
 */
package com.garneno.wotu.middleware.redisrps;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.middleware.redisrps.CachedItems.CachedItem;
import com.garneno.wotu.middleware.redisrps.CachedItems.CachedItemQueries;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

class RedisMirrorTest extends ApplicationTest {
    @Autowired
    EntityManager em;
    @Autowired
    TransactionTemplate tx;
    @Autowired
    CachedItemRedisRepository redisItems;
    @Autowired
    CachedItemQueries queries;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void committedChangesReachRedisAndRolledBackOnesDoNot() {
        // nanoTime serves as both the id and the code suffix, so rows from different runs stay
        // apart.
        long id = System.nanoTime();
        CachedItem item = new CachedItem();
        item.setId(id);
        item.setCode("c" + id);
        item.setName("first");
        tx.executeWithoutResult(s -> em.persist(item));
        assertThat(redisItems.findById(id)).get().extracting(CachedItem::getName).isEqualTo("first");

        tx.executeWithoutResult(s -> {
            em.find(CachedItem.class, id).setName("rolled back");
            // setRollbackOnly makes the template roll back, so the rename never commits and Redis
            // must still hold "first".
            s.setRollbackOnly();
        });
        assertThat(redisItems.findById(id)).get().extracting(CachedItem::getName).isEqualTo("first");

        // Committing removed = true makes logicallyDeleted return true, and the Redis entry is
        // then expected to be gone.
        tx.executeWithoutResult(s -> em.find(CachedItem.class, id).setRemoved(true));
        assertThat(redisItems.findById(id)).isEmpty();
    }

    @Test
    void redisQueryReadsTheDatabaseOnlyOnAMiss() {
        long id = System.nanoTime();
        String code = "q" + id;
        jdbc.update("insert into t_cached_item(id, code, name, removed) values (?, ?, 'plain', 0)", id, code);
        assertThat(queries.byCode(code)).extracting(CachedItem::getName).containsExactly("plain");
        assertThat(queries.byCode(code)).extracting(CachedItem::getName).containsExactly("plain");
        // Two calls but one database read: the miss loaded the row and stored it in Redis, as the
        // next line confirms by id.
        assertThat(queries.dbReads()).isEqualTo(1);
        assertThat(redisItems.findById(id)).isPresent();
    }
}
