/*
 * Holds the settings bound from wotu.design.* keys: the URL prefix the editor serves under, an
 * auth value, and four source roots that the service resolves module paths against. Unknown keys
 * under the prefix are ignored rather than failing startup.
 */
package com.garneno.wotu.groovy;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "wotu.design",ignoreUnknownFields = true)
public class WotuDesignProperties {
    /**
     * Only its presence matters in this code, because a non-empty value makes the info endpoint
     * report needAuth as true.
     */
    private String         auth;
    /**
     * Defaults to empty rather than null, and both the service and the servlet treat an empty url
     * as the editor being switched off.
     */
    private String         url = "";

    private String clientSrcLocation;
    private String serverSrcLocation;
    private String bpmSrcLocation;
    private String modelSrcLocation;


    public String getAuth() {
        return auth;
    }

    public String getUrl() {
        return url;
    }

    public String getClientSrcLocation() {
        return clientSrcLocation;
    }

    public String getServerSrcLocation() {
        return serverSrcLocation;
    }

    public String getBpmSrcLocation() {
        return bpmSrcLocation;
    }
    public String getModelSrcLocation() {
        return modelSrcLocation;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClientSrcLocation(String clientSrcLocation) {
        this.clientSrcLocation = clientSrcLocation;
    }

    public void setServerSrcLocation(String serverSrcLocation) {
        this.serverSrcLocation = serverSrcLocation;
    }

    public void setBpmSrcLocation(String bpmSrcLocation) {
        this.bpmSrcLocation = bpmSrcLocation;
    }
    public void setModelSrcLocation(String modelSrcLocation) {
        this.modelSrcLocation = modelSrcLocation;
    }
}
