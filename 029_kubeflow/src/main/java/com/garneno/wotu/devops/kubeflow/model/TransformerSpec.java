package com.garneno.wotu.devops.kubeflow.model;

import java.util.List;
import java.util.Map;
import lombok.Data;

/**
 * The transformer: scaling, logging and batching settings plus its containers.
 */
@Data
public class TransformerSpec {

    private Integer minReplicas;

    private Integer maxReplicas;

    private Integer containerConcurrency;

    private Integer timeout;

    private Integer canaryTrafficPercent;

    private LoggerSpec logger;

    private Batcher batcher;

    private List<Map<String, Object>> containers;
}
