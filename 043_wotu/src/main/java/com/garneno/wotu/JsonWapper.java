package com.garneno.wotu;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * A mutable JSON document (a Map for an object, a List for an array) with path access.
 * A path is a sequence of keys, for example {@code get("hits", "total")}; inside an array a key
 * that is a number selects the element at that index. Reads of a missing path give null (or the
 * documented default); {@code set} creates the missing objects on the way. Jackson serializes a
 * JsonWapper as the document itself.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonWapper {

    @JsonValue
    private final Object inner;

    /** An empty JSON object. */
    public JsonWapper() {
        this.inner = new LinkedHashMap<String, Object>();
    }

    /**
     * Wraps a document. A Map or List is wrapped as it is, so changes through this wrapper are
     * seen by the original; another JsonWapper is taken as a bean, whose one property, innerMap,
     * holds that wrapper's document. A String is parsed as JSON
     * (null or blank gives an empty object), an InputStream is read as UTF-8 JSON, and any other
     * object is converted by Jackson (a bean becomes an object, a collection or array an array).
     *
     * @throws IllegalArgumentException if the text is not valid JSON or the value is a scalar
     * @throws UncheckedIOException if the stream cannot be read
     */
    public JsonWapper(Object source) {
        Object doc;
        if (source == null) {
            doc = new LinkedHashMap<String, Object>();
        } else if (source instanceof JsonWapper) {
            doc = new LinkedHashMap<>(Map.of("innerMap", ((JsonWapper) source).inner));
        } else if (source instanceof Map || source instanceof List) {
            doc = source;
        } else if (source instanceof String) {
            doc = parse((String) source);
        } else if (source instanceof InputStream) {
            try {
                doc = YvanUtil.objectMapper.readValue((InputStream) source, Object.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (doc == null) {
                doc = new LinkedHashMap<String, Object>();
            }
        } else {
            doc = YvanUtil.objectMapper.convertValue(source, Object.class);
        }
        if (!(doc instanceof Map) && !(doc instanceof List)) {
            throw new IllegalArgumentException("Not a JSON object or array: " + source);
        }
        this.inner = doc;
    }

    private static Object parse(String json) {
        if (json.trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        try {
            return YvanUtil.objectMapper.readValue(json, Object.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid JSON: " + e.getOriginalMessage(), e);
        }
    }

    /**
     * The wrapped object itself, or null when the document is an array. The value type is chosen
     * by the caller and is not checked.
     */
    public <V> Map<String, V> getInnerMap() {
        return inner instanceof Map ? (Map<String, V>) inner : null;
    }

    /** The value at the path; with no keys the whole document. Null when absent. */
    public Object get(String... path) {
        Object node = inner;
        for (String key : path) {
            node = child(node, key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** True if the last key of the path exists, even with a null value. */
    public boolean contains(String... path) {
        if (path.length == 0) {
            return true;
        }
        Object parent = get(Arrays.copyOf(path, path.length - 1));
        String key = path[path.length - 1];
        if (parent instanceof Map) {
            return ((Map) parent).containsKey(key);
        }
        if (parent instanceof List) {
            Integer index = index(key);
            return index != null && index >= 0 && index < ((List) parent).size();
        }
        return false;
    }

    /** True if the value at the path is an array. */
    public boolean isArray(String... path) {
        return get(path) instanceof List;
    }

    /** True if the value at the path is an object. */
    public boolean isObject(String... path) {
        return get(path) instanceof Map;
    }

    /** The value as text ({@link Conv#asString}); null when absent. */
    public String asStr(String... path) {
        return Conv.asString(get(path));
    }

    /** The value as an int ({@link Conv#asInteger}); 0 when absent or not a number. */
    public int asInt(String... path) {
        return Conv.asInteger(get(path), 0);
    }

    /** The value as a long ({@link Conv#asLong}); 0 when absent or not a number. */
    public long asLong(String... path) {
        return Conv.asLong(get(path), 0L);
    }

    /** The value as a boolean ({@link Conv#asBoolean}); false when absent. */
    public boolean asBoolean(String... path) {
        return Conv.asBoolean(get(path));
    }

    /**
     * The object at the path, wrapped without copying, so changes go into this document. A
     * missing or non-object value gives a new, unattached empty object.
     */
    public JsonWapper asDic(String... path) {
        Object value = get(path);
        return value instanceof Map ? new JsonWapper(value) : new JsonWapper();
    }

    /**
     * The array at the path, wrapped without copying. A missing or non-array value gives a new,
     * unattached empty list.
     */
    public JsonArrayWrapper asList(String... path) {
        Object value = get(path);
        return new JsonArrayWrapper(value instanceof List ? (List) value : new ArrayList<>());
    }

    /** Each element of the array at the path, wrapped; empty when the path holds no array. */
    public List<JsonWapper> asJsonWapperList(String... path) {
        List<JsonWapper> result = new ArrayList<>();
        for (Object item : asList(path)) {
            result.add(new JsonWapper(item));
        }
        return result;
    }

    /** The value at the path converted by Jackson to the given type; null when absent. */
    public <T> T asObject(Class<T> clazz, String... path) {
        Object value = get(path);
        return value == null ? null : YvanUtil.objectMapper.convertValue(value, clazz);
    }

    /** Sets {@code key} to {@code value}. */
    public JsonWapper set(String key, Object value) {
        return put(value, key);
    }

    /** Sets {@code k1.k2} to {@code value}, creating {@code k1} if needed. */
    public JsonWapper set(String k1, String k2, Object value) {
        return put(value, k1, k2);
    }

    /** Sets {@code k1.k2.k3} to {@code value}, creating missing objects. */
    public JsonWapper set(String k1, String k2, String k3, Object value) {
        return put(value, k1, k2, k3);
    }

    /** Sets {@code k1.k2.k3.k4} to {@code value}, creating missing objects. */
    public JsonWapper set(String k1, String k2, String k3, String k4, Object value) {
        return put(value, k1, k2, k3, k4);
    }

    /** True when the document has no entries. */
    boolean isEmpty() {
        return inner instanceof Map ? ((Map) inner).isEmpty() : ((List) inner).isEmpty();
    }

    /** The document as indented JSON. */
    @Override
    public String toString() {
        return toString(true);
    }

    /** The document as JSON, indented or on one line. */
    public String toString(boolean pretty) {
        try {
            return pretty
                    ? YvanUtil.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(inner)
                    : YvanUtil.objectMapper.writeValueAsString(inner);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonWapper put(Object value, String... path) {
        Object node = inner;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = child(node, path[i]);
            if (!(next instanceof Map) && !(next instanceof List)) {
                next = new LinkedHashMap<String, Object>();
                assign(node, path[i], next);
            }
            node = next;
        }
        assign(node, path[path.length - 1], value);
        return this;
    }

    private static Object child(Object node, String key) {
        if (node instanceof Map) {
            return ((Map) node).get(key);
        }
        if (node instanceof List) {
            List list = (List) node;
            Integer index = index(key);
            return index != null && index >= 0 && index < list.size() ? list.get(index) : null;
        }
        return null;
    }

    private static void assign(Object node, String key, Object value) {
        if (node instanceof Map) {
            ((Map) node).put(key, value);
            return;
        }
        List list = (List) node;
        Integer index = index(key);
        if (index == null || index < 0 || index > list.size()) {
            throw new IllegalArgumentException("Invalid array index: " + key);
        }
        if (index == list.size()) {
            list.add(value);
        } else {
            list.set(index, value);
        }
    }

    private static Integer index(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
