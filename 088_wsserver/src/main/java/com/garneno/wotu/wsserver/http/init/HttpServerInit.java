/*
 * Starts a t-io HTTP server on the given port with sessions turned off, and keeps its starter in a
 * static field; calling start again replaces that field.
 */
package com.garneno.wotu.wsserver.http.init;

import org.tio.http.common.HttpConfig;
import org.tio.http.server.HttpServerStarter;
import org.tio.http.server.handler.DefaultHttpRequestHandler;
import org.tio.http.server.mvc.Routes;

/**
 * HTTP 服务，控制器在 com.garneno.wotu.wsserver.http 包下扫描
 */
public class HttpServerInit {

    /**
     * Null until start is called; it is assigned before the server starts, so it is already set
     * even if start() then throws.
     */
    public static HttpServerStarter httpServerStarter;

    public static void start(int port) throws Exception {
        HttpConfig httpConfig = new HttpConfig(port, null, null, null);
        httpConfig.setUseSession(false);
        Routes routes = new Routes(new String[]{"com.garneno.wotu.wsserver.http"});
        httpServerStarter = new HttpServerStarter(httpConfig, new DefaultHttpRequestHandler(httpConfig, routes));
        httpServerStarter.start();
    }
}
