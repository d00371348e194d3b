/*
 * Carries one named query parameter, often read from JSON, into convertSqlParameters, which reads
 * its name, type and value. JsonProperty annotations map capitalized JSON keys such as ParamName
 * onto the fields and setters.
 */
package com.garneno.wotu.data.query.service.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One named query parameter. paramType decides conversion: blank binds paramValue as is, and
 * "Date" parses it to java.sql.Date and "DateTime" to java.sql.Timestamp.
 */
public class QueryParameter implements Serializable {
    /**
     * The field and its setter carry the same JSON name, so both reading and writing use ParamName
     * rather than paramName.
     */
    @JsonProperty("ParamName")
    private  String paramName;
    @JsonProperty("ParamType")
    private String paramType;
    @JsonProperty("ParamValue")
    private Object paramValue;
    @JsonProperty("DefaultValue")
    private Object defaultValue;
    /**
     * This three-argument constructor leaves defaultValue null.
     */
    public QueryParameter(String paramName, String paramType, Object paramValue){
        this.paramName=paramName;
        this.paramType=paramType;
        this.paramValue=paramValue;
    }
    public  String getParamName()
    {
        return paramName;
    }
    public String getParamType()
    {
        return paramType;
    }
    public Object getParamValue()
    {
        return paramValue;
    }
    public Object getDefaultValue()
    {
        return defaultValue;
    }

    @JsonProperty("ParamName")
    public void setParamName(String paramName)
    {
        this.paramName=paramName;
    }

    @JsonProperty("ParamType")
    public void setParamType(String paramType)
    {
        this.paramType=paramType;
    }

    @JsonProperty("ParamValue")
    public void setParamValue(Object paramValue)
    {
        this.paramValue=paramValue;
    }

    @JsonProperty("DefaultValue")
    public void setDefaultValue(Object defaultValue)
    {
        this.defaultValue=defaultValue;
    }

    /**
     * The no-argument constructor lets Jackson create the object before filling it through the
     * annotated setters.
     */
    public QueryParameter() {}
    public QueryParameter(String paramName, String paramType, Object paramValue, Object defaultValue) {
        this.paramName = paramName;
        this.paramType = paramType;
        this.paramValue = paramValue;
        this.defaultValue = defaultValue;
    }
}
