/*
 * Spring service, marked primary among BpmConfigurationService beans, that loads and saves a BPM
 * configuration. A configuration has one main entity, one relation entity and a list of branch
 * entities, all tied to the same start id. Reads and writes go through JPA repositories. The
 * lookup from a branch to its process definitions goes through the MyBatis mapper.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationEntity;
import com.garneno.wotu.camunda.bpm.mapper.BpmConfigurationMapper;
import com.garneno.wotu.camunda.bpm.repository.BpmConfigurationBranchEntityRepository;
import com.garneno.wotu.camunda.bpm.repository.BpmConfigurationEntityRepository;
import com.garneno.wotu.camunda.bpm.repository.BpmConfigurationRelationEntityRepository;
import com.garneno.wotu.camunda.bpm.service.BpmConfigurationService;
import com.garneno.wotu.camunda.bpm.vo.BpmConfigurationInfo;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class BpmConfigurationServiceImpl implements BpmConfigurationService {

    @Autowired
    private BpmConfigurationEntityRepository bpmConfigurationEntityRepository;


    @Autowired
    private BpmConfigurationRelationEntityRepository bpmConfigurationRelationEntityRepository;

    @Autowired
    private BpmConfigurationBranchEntityRepository bpmConfigurationBranchEntityRepository;

    @Autowired
    private BpmConfigurationMapper bpmConfigurationMapper;



    @Override
    public List<BpmConfigurationEntity> getBpmConfigurations() {

        return this.bpmConfigurationEntityRepository.findAll();
    }

    @Override
    public BpmConfigurationInfo getBpmConfiguration(String startId) {
        // The three parts are queried separately by the same start id and bundled without checking
        // whether any of them was found.
        BpmConfigurationInfo data = new BpmConfigurationInfo();
        data.setBpmConfigurationEntity(bpmConfigurationEntityRepository.findBpmConfigurationEntityByStartId(startId));
        data.setBpmConfigurationRelationEntity(bpmConfigurationRelationEntityRepository.findBpmConfigurationRelationEntityByStartId(startId));
        data.setBpmConfigurationBranchEntityList(bpmConfigurationBranchEntityRepository.findBpmConfigurationBranchEntitiesByStartId(startId));
        return data;
    }

    /**
     * Runs in one transaction that rolls back on any exception, checked ones included, so a
     * failure in a later repository call undoes the earlier writes. The main and relation entities
     * are flushed at once, so database errors for them surface inside this method.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OperationResult save(BpmConfigurationInfo bpmConfigurationInfo) {
        this.bpmConfigurationEntityRepository.saveAndFlush(bpmConfigurationInfo.getBpmConfigurationEntity());
        this.bpmConfigurationRelationEntityRepository.saveAndFlush(bpmConfigurationInfo.getBpmConfigurationRelationEntity());
        // Branch saves and deletes each run only for a non-null, non-empty list, so a caller may
        // leave either list out.
        if (bpmConfigurationInfo.getBpmConfigurationBranchEntityList() != null && !bpmConfigurationInfo.getBpmConfigurationBranchEntityList().isEmpty()) {
            this.bpmConfigurationBranchEntityRepository.saveAll(bpmConfigurationInfo.getBpmConfigurationBranchEntityList());
        }
        // Deletes run after the saves, inside the same transaction, and remove the branch entities
        // the caller marked as dropped.
        if (bpmConfigurationInfo.getBpmConfigurationBranchEntityListToDelete() != null && !bpmConfigurationInfo.getBpmConfigurationBranchEntityListToDelete().isEmpty()) {
            this.bpmConfigurationBranchEntityRepository.deleteAll(bpmConfigurationInfo.getBpmConfigurationBranchEntityListToDelete());
        }
        // Success is returned whenever no exception was thrown; the message says the save
        // succeeded.
        return new OperationResult(true, "保存成功");
    }

    @Override
    public List<ProcessDefinitionInfo> getProcessDefinitionInfosOfBranch(String branchId) {
        // Passes the id straight to the mapper query bound to the branchId parameter.
        return this.bpmConfigurationMapper.getProcessDefinitionInfosOfBranch(branchId);
    }
}
