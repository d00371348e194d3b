/*
 * Read service over process definition extensions, filtered by startId, branchId or process
 * definition id. The max-version methods keep only the highest version, either one entry overall
 * or one per process definition key, comparing versions through the shared VERSION comparator.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtend;
import com.garneno.wotu.camunda.bpm.repository.ProcessDefinitionExtendRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the extensions of deployed process definitions; "max version" is the newest version of
 * each process definition key.
 */
@Service
public class ProcessDefinitionExtendService {
    /**
     * Natural order of the version value, so versions must not be null.
     */
    private static final Comparator<ProcessDefinitionExtend> VERSION = Comparator.comparing(ProcessDefinitionExtend::getProcessDefinitionVersion);
    @Autowired
    private ProcessDefinitionExtendRepository repository;

    public List<ProcessDefinitionExtend> getProcessDefinitionAllExtendInfos(String startId, String branchId) {
        return repository.findAllByStartIdAndBranchId(startId, branchId);
    }

    public ProcessDefinitionExtend getProcessDefinitionExtendInfoByProcessDefinitionId(String processDefinitionId) {
        return repository.findProcessDefinitionExtendByProcessDefinitionId(processDefinitionId);
    }

    public ProcessDefinitionExtend getProcessDefinitionMaxVersionExtendInfo(String startId, String branchId) {
        // One entry across all matches, whatever their keys; null when nothing matches.
        return repository.findAllByStartIdAndBranchId(startId, branchId).stream().max(VERSION).orElse(null);
    }

    public ProcessDefinitionExtend getProcessDefinitionMaxVersionExtendInfoByProcessDefinitionId(String processDefinitionId) {
        // Looks up the key of the given definition, then returns that key's newest version, which
        // may be the definition itself; null for an unknown id.
        ProcessDefinitionExtend ext = repository.findProcessDefinitionExtendByProcessDefinitionId(processDefinitionId);
        return ext == null ? null : repository.findProcessDefinitionExtendsByProcessDefinitionKey(ext.getProcessDefinitionKey()).stream().max(VERSION).orElse(null);
    }

    public List<ProcessDefinitionExtend> getProcessDefinitionMaxVersionExtendInfosByStartId(String startId) {
        return maxVersions(repository.findAllByStartId(startId));
    }

    public List<ProcessDefinitionExtend> getProcessDefinitionMaxVersionExtendInfosByBranchId(String branchId) {
        return maxVersions(repository.findAllByBranchId(branchId));
    }

    private List<ProcessDefinitionExtend> maxVersions(List<ProcessDefinitionExtend> exts) {
        // Groups by key and keeps the higher version; on a tie the first seen wins, so for
        // versions 1, 3, 3 of one key the first 3 is kept. The list order follows the HashMap that
        // toMap builds, not the input.
        return new ArrayList<>(exts.stream().collect(Collectors.toMap(ProcessDefinitionExtend::getProcessDefinitionKey, e -> e,
                (a, b) -> VERSION.compare(a, b) >= 0 ? a : b)).values());
    }
}
