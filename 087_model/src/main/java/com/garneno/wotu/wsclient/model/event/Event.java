/*
 * Base model for inbound websocket messages, carrying a namespace and message type with Lombok
 * accessors and JSON conversion both ways.
 */
package com.garneno.wotu.wsclient.model.event;

import lombok.Getter;
import lombok.Setter;
import org.tio.utils.json.Json;

@Setter
@Getter
public class Event {
    private String namespace;
    private String msgType;

    public Event() {
    }

    public Event(String msgType) {
        this.msgType = msgType;
    }

    public Event(String namespace, String msgType) {
        this.namespace = namespace;
        this.msgType = msgType;

    }

    /**
     * Generic over the subtype, so callers get a typed event without casting.
     */
    public static <T extends Event> T toEvent(String text, Class<T> clazz) {
        T event = Json.toBean(text, clazz);
        return event;
    }

    public String toJson() {
        return Json.toJson(this);
    }
}
