/*
 * Describes one method parameter: its name, its type as a ClassInfo, and author, description and
 * catalog text, exchanged as JSON under upper-case keys. It does not extend ClassMemberInfo and
 * repeats those text fields itself. It is the element type of ClassMethodInfo's parameter list.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 类方法参数
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClassMethodParamterInfo implements Serializable {

    @JsonProperty("NAME")
    private String name = "";
    /**
     * Null until PARAMETERTYPE is supplied, while the text fields default to empty strings.
     */
    @JsonProperty("PARAMETERTYPE")
    private ClassInfo parameterType = null;
    @JsonProperty("AUTHOR")
    private String author = "";
    @JsonProperty("DESCRIPTION")
    private String description = "";
    @JsonProperty("CATALOG")
    private String catalog = "";

    public String getName() {
        return name;
    }

    public ClassInfo getParameterType() {
        return parameterType;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getCatalog() {
        return catalog;
    }

    /**
     * Setters repeat the field keys so that reading JSON uses the same names as writing it.
     */
    @JsonProperty("NAME")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("PARAMETERTYPE")
    public void setParameterType(ClassInfo parameterType) {
        this.parameterType = parameterType;
    }

    @JsonProperty("AUTHOR")
    public void setAuthor(String author) {
        this.author = author;
    }

    @JsonProperty("DESCRIPTION")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("CATALOG")
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
