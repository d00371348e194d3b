/*
 * Checks, through JPA and plain JDBC, that Tanant and PermRole rows land in tb_sys_tanant and
 * tb_sys_perm_role with generated ids, and that a second PermRole with the same permission and
 * role is rejected by the database.
 */
package com.garneno.wotu.sys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.sys.entity.PermRole;
import com.garneno.wotu.sys.entity.Tanant;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

class SysEntitiesTest extends ApplicationTest {
    @Autowired
    EntityManager em;
    @Autowired
    TransactionTemplate tx;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void entitiesAreStoredInTheirTablesWithTheirKeys() {
        // queryForObject needs exactly one matching row, so the code is made unique per run with
        // nanoTime.
        String code = "T" + System.nanoTime();
        Tanant tanant = new Tanant();
        tanant.setCode(code);
        tanant.setName("tenant");
        // Each persist runs in its own committed transaction, so the row is visible to the
        // separate JdbcTemplate query and the generated id is set on the entity afterwards.
        tx.executeWithoutResult(s -> em.persist(tanant));
        assertThat(jdbc.queryForObject("select name from tb_sys_tanant where code = ?", String.class, code)).isEqualTo("tenant");

        PermRole role = new PermRole();
        role.setPermId(1L);
        // Using the new tenant's id as role id makes the (permId, roleId) pair new on every run.
        role.setRoleId(tanant.getId());
        tx.executeWithoutResult(s -> em.persist(role));
        assertThat(jdbc.queryForObject("select role_id from tb_sys_perm_role where id = ?", Long.class, role.getId())).isEqualTo(tanant.getId());

        PermRole twice = new PermRole();
        twice.setPermId(1L);
        twice.setRoleId(tanant.getId());
        // The same pair inserted again fails, and Spring reports it as
        // DataIntegrityViolationException.
        assertThatThrownBy(() -> tx.executeWithoutResult(s -> em.persist(twice))).isInstanceOf(DataIntegrityViolationException.class);
    }
}
