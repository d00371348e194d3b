/*
 * Three lowercase modes whose toString returns the same text as the constant name, for example
 * request.
 */
package com.garneno.wotu.devops.kubeflow.model;

public enum LoggerType {

    all("all"), request("request"), response("response");

    private final String text;

    LoggerType(final String text){
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

}
