package com.garneno.wotu.devops.kubeflow.model;

import java.util.Map;
import lombok.Data;

/**
 * The predictor: scaling, logging and batching settings plus the spec of the model server that is
 * used (for example sklearn: {storageUri}). Servers that are not used stay null.
 */
@Data
public class PredictorSpec {

    private Integer minReplicas;

    private Integer maxReplicas;

    private Integer containerConcurrency;

    private Integer timeout;

    private Integer canaryTrafficPercent;

    private LoggerSpec logger;

    private Batcher batcher;

    private Map<String, Object> sklearn;

    private Map<String, Object> xgboost;

    private Map<String, Object> tensorflow;

    private Map<String, Object> pytorch;

    private Map<String, Object> triton;

    private Map<String, Object> onnx;
}
