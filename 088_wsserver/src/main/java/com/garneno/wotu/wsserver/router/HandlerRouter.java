package com.garneno.wotu.wsserver.router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of handlers: two ordered lists that run around every message, plus a map that picks one
 * handler per message type. Registering the same msgType twice keeps only the last handler. The
 * getters return the live collections, so callers can change them.
 */
public class HandlerRouter<T> {
    private List<T> before = new ArrayList<>();

    private List<T> after = new ArrayList<>();

    private Map<String, T> routers = new HashMap<>();

    /**
     * 添加前置处理器，按添加顺序保存
     *
     * @param eventHandler
     */
    public void beforeRouter(T eventHandler) {
        before.add(eventHandler);
    }
    /**
     * Handlers added here run after the routed handler, in the order they were added.
     */
    public void afterRouter(T eventHandler) {
        after.add(eventHandler);
    }

    public void addRouter(String msgType, T handler) {
        routers.put(msgType, handler);
    }

    public List<T> getBefore() {
        return before;
    }

    public List<T> getAfter() {
        return after;
    }

    public Map<String, T> getRouters() {
        return routers;
    }
}
