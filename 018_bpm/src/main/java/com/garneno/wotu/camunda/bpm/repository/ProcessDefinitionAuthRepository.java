/*
 * Spring Data repository of process definition auditor records with String ids: a derived lookup
 * by process definition id, and two bulk JPQL updates that replace one user, matched by id, with
 * another on auditor and on proxy records.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionAuth;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessDefinitionAuthRepository extends DataBaseRepository<ProcessDefinitionAuth, String> {
    List<ProcessDefinitionAuth> findAllByProcessDefinitionId(String processDefinitionId);

    /**
     * The bulk update skips the persistence context, so clearAutomatically empties it afterwards
     * and later reads see the new user; it returns the number of updated rows and needs a running
     * transaction.
     */
    @Modifying(clearAutomatically = true)
    @Query("update ProcessDefinitionAuth a set a.userId = ?2, a.userName = ?3 where a.userId = ?1")
    int modifyAuthUser(String originalUserId, String newUserId, String newUserName);

    /**
     * Same replacement on proxy records, matched on proxyUserId.
     */
    @Modifying(clearAutomatically = true)
    @Query("update ProcessDefinitionAuthProxy p set p.proxyUserId = ?2, p.proxyUserName = ?3 where p.proxyUserId = ?1")
    int modifyProxyUser(String originalUserId, String newUserId, String newUserName);
}
