/*
 * Extends the shared member description with a method's name, signature text, parameter list and
 * static flag. These are serialised under upper-case keys alongside the inherited ones. Jackson
 * writes the fields directly and reads them through the annotated setters.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClassMethodInfo extends ClassMemberInfo implements Serializable {

    @JsonProperty("METHODNAME")
    private String methodName = "";
    @JsonProperty("SIGNATURE")
    private String signature = "";
    /**
     * Starts as an empty list, so a method with no PARAMETERS key has no parameters rather than
     * null. The getter returns this same list, so callers that change it change this object.
     */
    @JsonProperty("PARAMETERS")
    private List<ClassMethodParamterInfo> parameters = new ArrayList<ClassMethodParamterInfo>();
    @JsonProperty("ISSTATIC")
    private boolean isStatic = false;

    public String getMethodName() {
        return methodName;
    }

    public String getSignature() {
        return signature;
    }

    public List<ClassMethodParamterInfo> getParameters() {
        return parameters;
    }

    public boolean isStatic() {
        return isStatic;
    }

    @JsonProperty("METHODNAME")
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @JsonProperty("SIGNATURE")
    public void setSignature(String signature) {
        this.signature = signature;
    }

    @JsonProperty("PARAMETERS")
    public void setParameters(List<ClassMethodParamterInfo> parameters) {
        this.parameters = parameters;
    }

    /**
     * The explicit ISSTATIC name keeps the setter bound to the same key as the field.
     */
    @JsonProperty("ISSTATIC")
    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }
}
