package com.garneno.wotu;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads generic type arguments through reflection.
 */
public final class GenericsUtils {

    private GenericsUtils() {
    }

    /**
     * The class of the field's first generic type argument, for example {@code Item} for a field
     * {@code List<Item> items}. Returns {@code Object.class} when the field is not parameterized
     * or the argument is not a plain class (a wildcard or type variable).
     */
    public static Class<?> getFieldGenericType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length > 0) {
                if (args[0] instanceof Class) {
                    return (Class<?>) args[0];
                }
                if (args[0] instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) args[0]).getRawType();
                }
            }
        }
        return Object.class;
    }
}
