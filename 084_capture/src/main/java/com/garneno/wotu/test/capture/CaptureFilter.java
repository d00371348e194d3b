/*
 * Captures HTTP exchanges and pushes them as JSON maps to connected WebSocket listeners. A request
 * is captured only if at least one listener exists and no ignore pattern matches. The filter then
 * sends a captureRequest message, runs the rest of the chain on wrapped request and response
 * objects, copies the captured body to the real response, and sends a captureResponse message.
 * Both messages carry one generated id, which lets a listener pair them.
 */
package com.garneno.wotu.test.capture;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.MapBuilder;
import com.garneno.wotu.WotuUtils;
import com.garneno.wotu.YvanUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class CaptureFilter implements Filter {

    private final static Logger log = LoggerFactory.getLogger(CaptureFilter.class);

    private final static PathMatcher MATCHER = new AntPathMatcher();

    /**
     * 配置项
     */
    private final CaptureProperties captureProperties;
    /**
     * ws
     */
    private final CaptureWebSocketHandler handler;

    public CaptureFilter(CaptureProperties captureProperties,
                         CaptureWebSocketHandler handler) {
        this.captureProperties = captureProperties;
        this.handler = handler;
    }

    @SneakyThrows
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WotuUtils.printBanner(log, "CaptureFilter", MapBuilder.newLinkedHashMap()
                .put("url", captureProperties.getWsAddress())
                .getMap());
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // 判断请求和响应类型
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        // 如果没有监听器，跳过
        if (handler.getListenerSize() <= 0) {
            chain.doFilter(request, response);
            return;
        }
        // ignore url match
        if (captureProperties.getIgnore() != null && captureProperties.getIgnore().length > 0){
            for (String path: captureProperties.getIgnore()){
                if (MATCHER.match(path, httpRequest.getRequestURI())) {
                    chain.doFilter(request, response);
                    return;
                }
            }
        }

        final RequestWrapper requestWrapper = new RequestWrapper(httpRequest);
        final ResponseWrapper responseWrapper = new ResponseWrapper(httpResponse);
        responseWrapper.setCharacterEncoding("UTF-8");

        JsonWapper jw = new JsonWapper();

        String id = YvanUtil.createUUID();
        long startTime = System.currentTimeMillis();

        // 请求基本信息
        jw.set("type", "captureRequest");
        jw.set("id", id);
        jw.set("start", startTime);
        jw.set("request", "method", requestWrapper.getMethod());
        String url = requestWrapper.getRequestURL().toString();
        String queryString = requestWrapper.getQueryString();
        if (Strings.isNullOrEmpty(queryString)) {
            jw.set("request", "url", url);
        } else {
            jw.set("request", "url", url + "?" + queryString);
        }

        // 请求头
        List<Map<String, Object>> requestHeaderList = new ArrayList<>();
        Enumeration<String> headerNames = httpRequest.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = headerNames.nextElement();
            // The check is case-sensitive and skips only names beginning with lowercase "cookie";
            // cookies are reported separately below.
            if (key.startsWith("cookie")) {
                continue;
            }
            Map<String, Object> item = Maps.newHashMap();
            requestHeaderList.add(item);
            item.put("key", key);
            item.put("value", httpRequest.getHeader(key));
        }
        jw.set("request", "headers", requestHeaderList);
        // cookie
        List<Map<String, Object>> cookieList = new ArrayList<>();
        Cookie[] cookies = httpRequest.getCookies();
        // getCookies returns null rather than an empty array when the request has none, and an
        // empty list is reported in that case.
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                Map<String, Object> item = Maps.newHashMap();
                cookieList.add(item);
                item.put("name", cookie.getName());
                item.put("value", cookie.getValue());
                item.put("version", cookie.getVersion());
                item.put("comment", cookie.getComment());
                item.put("domain", cookie.getDomain());
                item.put("maxAge", cookie.getMaxAge());
                item.put("path", cookie.getPath());
                item.put("secure", cookie.getSecure());
                item.put("httpOnly", cookie.isHttpOnly());
            }
        }
        jw.set("request", "cookies", cookieList);

        jw.set("request", "params", httpRequest.getParameterMap());

        jw.set("request", "content-type", httpRequest.getContentType());
        jw.set("request", "content-length", httpRequest.getContentLength());
        // The body is read through the wrapper, and it is the wrapper, not the original request,
        // that is handed to the chain below.
        jw.set("request", "content", requestWrapper.getBodyString());

        // The request message goes out before the chain runs, so listeners see it even if the
        // chain later throws, in which case no captureResponse follows.
        handler.sendContent(jw.getInnerMap());

        // 执行请求
        chain.doFilter(requestWrapper, responseWrapper);

        long now = System.currentTimeMillis();
        // cost covers everything since startTime, including building and sending the request
        // message, not only the chain; a start of 1000 and a now of 1250 give 250 ms.
        long cost = now - startTime;

        JsonWapper resJw = new JsonWapper();
        resJw.set("type", "captureResponse");
        resJw.set("id", id);
        resJw.set("start", startTime);
        resJw.set("cost", cost);
        resJw.set("now", now);

        // The captured output is taken as an ISO-8859-1 string and encoded back with that charset,
        // one byte per char; only the report decodes these bytes as UTF-8, so bytes C3 A9 show as
        // "é" while content-length stays 2.
        byte[] responseBytes = responseWrapper.getResponseData("ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
        String responseData = new String(responseBytes, StandardCharsets.UTF_8);
        resJw.set("response", "content-type", responseWrapper.getContentType());
        resJw.set("response", "content-length", responseBytes.length);
        resJw.set("response", "content", responseData);

        // 写回数据
        httpResponse.getOutputStream().write(responseBytes);


        List<Map<String, Object>> responseHeaders = new ArrayList<>();
        // Headers and status are read from the wrapper after the chain has finished, so they
        // reflect what downstream code set.
        for (String header : responseWrapper.getHeaderNames()) {
            Map<String, Object> item = Maps.newHashMap();
            responseHeaders.add(item);
            item.put("key", header);
            item.put("value", responseWrapper.getHeader(header));
        }
        resJw.set("response", "headers", responseHeaders);
        resJw.set("response", "status", responseWrapper.getStatus());

        handler.sendContent(resJw.getInnerMap());
    }
}
