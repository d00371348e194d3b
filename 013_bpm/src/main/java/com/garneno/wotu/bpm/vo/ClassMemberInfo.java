/*
 * Holds the shared description of a class member (name, member kind text, return type,
 * description, author, catalog and required and unique flags) and maps each one to an upper-case
 * JSON key. Jackson reads the private fields directly when writing, because getter detection is
 * switched off. When reading, it goes through the annotated setters, which carry the same keys.
 * ClassMethodInfo and ClassPropertyInfo extend this base.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 成员基类
 */
@JsonAutoDetect(fieldVisibility= JsonAutoDetect.Visibility.ANY,
        getterVisibility= JsonAutoDetect.Visibility.NONE)
public class ClassMemberInfo implements Serializable{

    @JsonProperty("NAME")
    private String name = "";
    /**
     * Has no initializer, so unlike the other text fields it stays null when MEMBERTYPES is absent
     * from the input.
     */
    @JsonProperty("MEMBERTYPES")
    private String memberTypes;
    /**
     * Stays null until RETURNTYPE is supplied, so callers must check it before use.
     */
    @JsonProperty("RETURNTYPE")
    private ClassInfo returnType = null;
    @JsonProperty("DESCRIPTION")
    private String description = "";
    /**
     * The text fields start as empty strings, so a missing key yields empty text rather than null.
     */
    @JsonProperty("AUTHOR")
    private String author = "";
    @JsonProperty("CATALOG")
    private String catalog = "";
    @JsonProperty("ISREQUIRE")
    private boolean isRequire = false;
    @JsonProperty("ISUNIQUE")
    private boolean isUnique = false;

    public String getName() {
        return name;
    }

    public String getMemberTypes() {
        return memberTypes;
    }

    public ClassInfo getReturnType() {
        return returnType;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getCatalog() {
        return catalog;
    }

    public boolean isRequire() {
        return isRequire;
    }

    public boolean isUnique() {
        return isUnique;
    }

    @JsonProperty("NAME")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("MEMBERTYPES")
    public void setMemberTypes(String memberTypes) {
        this.memberTypes = memberTypes;
    }

    @JsonProperty("RETURNTYPE")
    public void setReturnType(ClassInfo returnType) {
        this.returnType = returnType;
    }

    @JsonProperty("DESCRIPTION")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("AUTHOR")
    public void setAuthor(String author) {
        this.author = author;
    }

    @JsonProperty("CATALOG")
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * The explicit ISREQUIRE name is needed because the setter name alone would map to a different
     * JSON key.
     */
    @JsonProperty("ISREQUIRE")
    public void setRequire(boolean require) {
        isRequire = require;
    }

    @JsonProperty("ISUNIQUE")
    public void setUnique(boolean unique) {
        isUnique = unique;
    }
}
