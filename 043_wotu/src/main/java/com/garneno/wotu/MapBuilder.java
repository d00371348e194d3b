package com.garneno.wotu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fluent map construction: {@code MapBuilder.newLinkedHashMap().put("a", 1).put("b", 2).getMap()}.
 */
public final class MapBuilder<K, V> {

    private final Map<K, V> map;

    private MapBuilder(Map<K, V> map) {
        this.map = map;
    }

    /** A builder over a new {@link LinkedHashMap}, so entries keep their insertion order. */
    public static <K, V> MapBuilder<K, V> newLinkedHashMap() {
        return new MapBuilder<>(new LinkedHashMap<>());
    }

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    /** The built map itself (not a copy). */
    public Map<K, V> getMap() {
        return map;
    }
}
