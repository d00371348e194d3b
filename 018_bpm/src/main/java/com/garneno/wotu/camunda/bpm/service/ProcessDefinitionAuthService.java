/*
 * Transactional service that reads and saves the auditor records of process definitions. Ids
 * missing on a record or on its proxies are drawn from the engine's IdGenerator before saving, and
 * each proxy is pointed at its record through authId; the list form saves several records and
 * deletes others in one transaction.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionAuth;
import com.garneno.wotu.camunda.bpm.repository.ProcessDefinitionAuthRepository;

import java.util.List;

import org.camunda.bpm.engine.impl.cfg.IdGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The auditors of the user tasks of a process definition, with their proxies.
 */
@Service
public class ProcessDefinitionAuthService {
    @Autowired
    private ProcessDefinitionAuthRepository repository;
    @Autowired
    private IdGenerator idGenerator;

    public List<ProcessDefinitionAuth> findProcessDefinitionAuthsByProcessDefinitionId(String processDefinitionId) {
        return repository.findAllByProcessDefinitionId(processDefinitionId);
    }

    @Transactional(rollbackFor = Exception.class)
    public ProcessDefinitionAuth save(ProcessDefinitionAuth auth) {
        // Existing ids are kept; the record's id is settled first because every proxy copies it,
        // and getProxies must not be null.
        if (auth.getId() == null) {
            auth.setId(idGenerator.getNextId());
        }
        auth.getProxies().forEach(p -> {
            if (p.getId() == null) {
                p.setId(idGenerator.getNextId());
            }
            p.setAuthId(auth.getId());
        });
        return repository.save(auth);
    }

    @Transactional(rollbackFor = Exception.class)
    public void save(List<ProcessDefinitionAuth> auths, List<ProcessDefinitionAuth> toDelete) {
        // Each record goes through the single save, so ids are filled the same way; deletions run
        // after all saves, and a null toDelete deletes nothing.
        auths.forEach(this::save);
        if (toDelete != null) {
            repository.deleteAll(toDelete);
        }
    }
}
