/*
 * Holds a class description exchanged as JSON with upper-case keys: name, qualified name, member
 * list, author, description, catalog, start id and type link. @JsonAutoDetect makes Jackson read
 * and write the fields directly and ignore the plain getters. The annotated setters map the same
 * upper-case keys on input, so output and input use one key set.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClassInfo implements Serializable {
    /**
     * Each field starts as an empty string or empty list, so a JSON object lacking a key keeps
     * that default instead of null. An explicit JSON null still goes through the setter and stores
     * null.
     */
    @JsonProperty("NAME")
    private String name = "";
    @JsonProperty("ASSEMBLYQUALIFIEDNAME")
    private String assemblyQualifiedName = "";
    @JsonProperty("MEMBERS")
    private List<ClassMemberInfo> members = new ArrayList<>();
    @JsonProperty("AUTHOR")
    private String author = "";
    @JsonProperty("DESCRIPTION")
    private String description = "";
    @JsonProperty("CATALOG")
    private String catalog = "";
    @JsonProperty("STARTID")
    private String startId = "";
    @JsonProperty("TYPELINK")
    private String typeLink = "";

    public String getName() {
        return name;
    }

    public String getAssemblyQualifiedName() {
        return assemblyQualifiedName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object.
     */
    public List<ClassMemberInfo> getMembers() {
        return members;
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

    public String getStartId() {
        return startId;
    }

    public String getTypeLink() {
        return typeLink;
    }

    @JsonProperty("NAME")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("ASSEMBLYQUALIFIEDNAME")
    public void setAssemblyQualifiedName(String assemblyQualifiedName) {
        this.assemblyQualifiedName = assemblyQualifiedName;
    }

    @JsonProperty("MEMBERS")
    public void setMembers(List<ClassMemberInfo> members) {
        // Keeps the given reference as it is, so the caller and this object then share one list.
        this.members = members;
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

    @JsonProperty("STARTID")
    public void setStartId(String startId) {
        this.startId = startId;
    }

    @JsonProperty("TYPELINK")
    public void setTypeLink(String typeLink) {
        this.typeLink = typeLink;
    }
}
