package com.garneno.wotu.devops.rancher.type.project;

import java.util.LinkedHashMap;

/**
 * A Rancher v3 deployment workload as its JSON fields (id, name, namespaceId, containers, scale,
 * ...), so that a deployment read with getDeployment goes back whole through updateDeployment.
 */
public class Deployment extends LinkedHashMap<String, Object> {
}
