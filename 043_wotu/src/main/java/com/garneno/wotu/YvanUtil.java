package com.garneno.wotu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

/**
 * General helpers: JSON through Jackson, YAML, files, collections and host information.
 * JSON and file failures are rethrown unchecked ({@link IllegalArgumentException} for bad input,
 * {@link UncheckedIOException} for I/O).
 */
public final class YvanUtil {

    /**
     * The shared mapper: unknown properties are ignored, beans without properties serialize as
     * {}, and the Java 8 date/time and Optional modules on the classpath are registered.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper()
            .findAndRegisterModules()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /**
     * A mapper that writes the class name of every non-final value ("@class"), so polymorphic
     * values read back as the types they were written from. For trusted data only.
     */
    private static final ObjectMapper TYPED_MAPPER = objectMapper.copy()
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfBaseType(Object.class).build(),
                    ObjectMapper.DefaultTyping.NON_FINAL);

    private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE = new TypeReference<>() {
    };

    private YvanUtil() {
    }

    /** The value as JSON; null gives "null". */
    public static String toJson(Object value) {
        return write(objectMapper, value);
    }

    /** The value as JSON with type information, for {@link #jsonToObjWithType}. */
    public static String toJsonWithType(Object value) {
        return write(TYPED_MAPPER, value);
    }

    /** Reads JSON written by {@link #toJsonWithType}; nested values get their recorded types. */
    public static <T> T jsonToObjWithType(String json, Class<T> clazz) {
        return read(TYPED_MAPPER, json, TYPED_MAPPER.constructType(clazz));
    }

    /** Reads JSON into the given type. */
    public static <T> T jsonToObj(String json, Class<T> clazz) {
        return read(objectMapper, json, objectMapper.constructType(clazz));
    }

    /** Reads a JSON object into an insertion-ordered map; nested values are maps, lists and scalars. */
    public static Map<String, Object> jsonToMap(String json) {
        return read(objectMapper, json, objectMapper.constructType(MAP_TYPE));
    }

    /** Reads a JSON array; objects inside become maps. */
    public static <T> List<T> jsonToList(String json) {
        return read(objectMapper, json, objectMapper.getTypeFactory().constructCollectionType(List.class, Object.class));
    }

    /** The bean's properties as an insertion-ordered map, converted as Jackson would serialize them. */
    public static Map<String, Object> entityToMap(Object entity) {
        return objectMapper.convertValue(entity, MAP_TYPE);
    }

    /**
     * Deep-merges two JSON objects: keys of {@code overlay} replace those of {@code base}, except
     * that two objects under the same key are merged in turn.
     */
    public static JsonWapper merge(String base, String overlay) {
        JsonWapper result = new JsonWapper(base);
        JsonWapper other = new JsonWapper(overlay);
        mergeInto(result.getInnerMap(), other.getInnerMap());
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        if (target == null || source == null) {
            throw new IllegalArgumentException("Only JSON objects can be merged");
        }
        source.forEach((key, value) -> {
            Object existing = target.get(key);
            if (existing instanceof Map && value instanceof Map) {
                mergeInto((Map<String, Object>) existing, (Map<String, Object>) value);
            } else {
                target.put(key, value);
            }
        });
    }

    /** Reads a YAML file into a JsonWapper; an empty file gives an empty object. */
    public static JsonWapper readYaml(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Object doc = new Yaml(new SafeConstructor()).load(in);
            return new JsonWapper(doc);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the text as UTF-8, creating missing parent directories and replacing the file. */
    public static void saveToFile(String path, String content) {
        try {
            Path target = new File(path).toPath();
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            Files.write(target, (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first element matching the predicate, or null. */
    public static <T> T find(T[] array, Predicate<? super T> predicate) {
        if (array != null) {
            for (T item : array) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The first element matching the predicate, or null. */
    public static <T> T find(Iterable<T> items, Predicate<? super T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** A new list with the function applied to each element; null gives an empty list. */
    public static <T, R> List<R> map(Collection<T> items, Function<? super T, ? extends R> mapper) {
        if (items == null) {
            return new ArrayList<>();
        }
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    /** The date as "yyyy-MM-dd HH:mm:ss"; null gives null. */
    public static String getDateString(Date date) {
        return date == null ? null : new SimpleDateFormat(Conv.DATE_TIME_PATTERN).format(date);
    }

    /** A random UUID as 32 lowercase hex digits, without dashes. */
    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * This host's IPv4 address: the first site-local address of an active, non-loopback
     * interface, otherwise the address of the local host name. Null if neither can be found.
     */
    public static String getHostIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface ni : interfaces == null ? List.<NetworkInterface>of() : Collections.list(interfaces)) {
                if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            return null;
        }
    }

    private static String write(ObjectMapper mapper, Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write JSON: " + e.getOriginalMessage(), e);
        }
    }

    private static <T> T read(ObjectMapper mapper, String json, JavaType type) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid JSON: " + e.getOriginalMessage(), e);
        }
    }
}
