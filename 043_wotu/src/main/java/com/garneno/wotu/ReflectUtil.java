package com.garneno.wotu;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Field and method access by name, including private members declared in superclasses.
 * Reflection failures are rethrown unchecked.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * The instance fields of the class and its superclasses, superclass fields first. Static and
     * synthetic fields are left out.
     */
    public static List<Field> getFields(Class<?> clazz) {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Reads a field by name, searching the object's class and then its superclasses.
     *
     * @throws IllegalArgumentException if no such field exists
     */
    public static Object getValue(Object target, String fieldName) {
        Field field = findField(target.getClass(), fieldName);
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a field by name, searching the object's class and then its superclasses. The value
     * must be assignable to the field's type.
     *
     * @throws IllegalArgumentException if no such field exists or the value does not fit
     */
    public static void setValue(Object target, String fieldName, Object value) {
        Field field = findField(target.getClass(), fieldName);
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls a no-argument method by name: a public one (inherited ones included), otherwise one
     * declared in the class or a superclass. An exception thrown by the method is rethrown as it
     * is when unchecked, and wrapped otherwise.
     *
     * @return the method's result, null for void methods
     */
    public static Object invoke(Object target, String methodName) {
        Method method = findMethod(target.getClass(), methodName);
        try {
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw ExceptionUtils.unchecked(e.getTargetException());
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // keep searching the superclass
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }

    private static Method findMethod(Class<?> clazz, String name) {
        try {
            return clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
            // fall back to non-public methods
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // keep searching the superclass
            }
        }
        throw new IllegalArgumentException("No method '" + name + "()' in " + clazz.getName());
    }
}
