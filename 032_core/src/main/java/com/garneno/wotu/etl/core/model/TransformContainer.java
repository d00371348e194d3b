/*
 * Base class that gathers lifecycle hook closures in six lists, one per event: before, each batch,
 * each row, success, failure and finish. Each registration method appends, so several hooks can be
 * stacked for one event and they keep their registration order.
 */
package com.garneno.wotu.etl.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import groovy.lang.Closure;

import java.util.List;

public abstract class TransformContainer {
    /**
     * Kept out of JSON because these closures are code, not data.
     */
    @JsonIgnore
     List<Closure> onBefore = Lists.newArrayList();
    @JsonIgnore
     List<Closure> onEachBatch = Lists.newArrayList();
    @JsonIgnore
     List<Closure> onEachRow = Lists.newArrayList();
    @JsonIgnore
     List<Closure> onSuccess = Lists.newArrayList();
    @JsonIgnore
     List<Closure> onFail = Lists.newArrayList();
    @JsonIgnore
     List<Closure> onFinish = Lists.newArrayList();

    public void onBefore(Closure closure){
        onBefore.add(closure);
    }
    public void onEachBatch(Closure closure){
        onEachBatch.add(closure);
    }
    public void onEachRow(Closure closure){onEachRow.add(closure);}
    public void onSuccess(Closure closure){
        onSuccess.add(closure);
    }
    public void onFail(Closure closure){
        onFail.add(closure);
    }
    public void onFinish(Closure closure){
        onFinish.add(closure);
    }
}
