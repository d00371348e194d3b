package com.garneno.wotu.camunda.bpm.vo;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationBranchEntity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The configuration of one startId, with the branch entities to delete on save.
 */
@Getter
@Setter
public class BpmConfigurationInfo extends BpmConfigurationInfos {
    private List<BpmConfigurationBranchEntity> bpmConfigurationBranchEntityListToDelete;
}
