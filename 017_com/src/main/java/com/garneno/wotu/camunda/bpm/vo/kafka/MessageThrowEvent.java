/*
 * Holds a message-throw event as a serializable pair of an event name and a map of process
 * variables, filled by the constructor or the setters.
 */
package com.garneno.wotu.camunda.bpm.vo.kafka;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description: 消息抛出事件信息
 */

public class MessageThrowEvent implements Serializable {

    //事件名
    private String EventName;

    //流程参数
    private Map<String,Object> Variables;

    public String getEventName() {
        return EventName;
    }

    public Map<String, Object> getVariables() {
        // Returns the stored map itself, so a caller's edits change this event.
        return Variables;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public void setVariables(Map<String, Object> variables) {
        Variables = variables;
    }

    /**
     * Keeps both arguments as given, with no copy or null check.
     */
    public MessageThrowEvent(String eventName, Map<String, Object> variables) {
        EventName = eventName;
        Variables = variables;
    }
}
