/*
 * Describes one ETL schema: its key, cluster, group and enabled flag, plus ordered lists of
 * extract, transform and load steps. Closures passed to extract, transform and load run against
 * helper objects that hold a back-reference to this schema and append steps to its lists. Each
 * constructed schema registers itself with EtlInstance, and hooks inherited from
 * TransformContainer can be attached as well. Jackson serializes the settings and step lists but
 * skips the helpers.
 */
package com.garneno.wotu.etl.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;
import com.garneno.wotu.etl.core.EtlInstance;

import groovy.lang.Closure;
import groovy.lang.DelegatesTo;

import java.util.List;

import org.codehaus.groovy.runtime.DefaultGroovyMethods;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaDsl extends TransformContainer {

    private static final Logger log = LoggerFactory.getLogger(SchemaDsl.class);
    private String key;
    private String cluster;
    /**
     * A schema stays disabled unless enable(true) or setEnable is called.
     */
    private Boolean enable = false;
    private String group;
    /**
     * Each helper receives this during field initialization, which runs before the constructor
     * body.
     */
    @JsonIgnore
     ExtractDsl extract = new ExtractDsl(this);

    @JsonIgnore
    TransformDsl transform = new TransformDsl(this);

    @JsonIgnore
     LoadDsl load = new LoadDsl(this);

     /**
      * Filled only through the helpers; the getters return these lists themselves, so callers see
      * and can change the live contents.
      */
     final List<Extract> extracts = Lists.newArrayList();
    public final List<Transform> transforms = Lists.newArrayList();
     final List<Load> loads = Lists.newArrayList();

    // every new schema registers itself with the running instance
    public SchemaDsl() {
        // Field initializers have already run, so the registered instance already has its helpers
        // and empty step lists, but its key and other settings are still unset.
        EtlInstance.addSchema(this);
    }

    public SchemaDsl key(String key) {
        this.key = key;
        return this;
    }

    public SchemaDsl cluster(String cluster) {
        this.cluster = cluster;
        return this;
    }

    public SchemaDsl enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SchemaDsl extract(@DelegatesTo(value = ExtractDsl.class)Closure<ExtractDsl> closure){
        // Calling extract more than once reuses the same helper, so a second block adds to the
        // steps from the first.
        DefaultGroovyMethods.with(extract,closure);
        return this ;
    }

    public SchemaDsl transform(@DelegatesTo(value = TransformDsl.class)Closure<TransformDsl> closure){
        DefaultGroovyMethods.with(transform,closure);
        return this ;
    }

    public SchemaDsl load(@DelegatesTo(value = LoadDsl.class)Closure<LoadDsl> closure){
        DefaultGroovyMethods.with(load,closure);
        return this ;
    }

    public SchemaDsl group(String group){
        this.group = group;
        return this ;
    }

    public String getKey() {
        return this.key;
    }

    public String getCluster() {
        return this.cluster;
    }

    public Boolean getEnable() {
        return this.enable;
    }

    public String getGroup() {
        return this.group;
    }

    public ExtractDsl getExtract() {
        return this.extract;
    }

    public TransformDsl getTransform() {
        return this.transform;
    }

    public LoadDsl getLoad() {
        return this.load;
    }

    public List<Extract> getExtracts() {
        return this.extracts;
    }

    public List<Transform> getTransforms() {
        return this.transforms;
    }

    public List<Load> getLoads() {
        return this.loads;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @JsonIgnore
    public void setExtract(ExtractDsl extract) {
        this.extract = extract;
    }
    @JsonIgnore
    public void setTransform(TransformDsl transform) {
        this.transform = transform;
    }

    @JsonIgnore
    public void setLoad(LoadDsl load) {
        this.load = load;
    }
}
