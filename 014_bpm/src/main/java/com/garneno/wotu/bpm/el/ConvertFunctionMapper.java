/*
 * Gives the EL engine six numeric conversion functions, looked up by names such as ObjectToInt32.
 * On first use, resolveFunction builds a static map from EL name to Method under a class lock,
 * then answers every later call from that map. Each converter calls toString on its argument and
 * parses the text, so any object whose text is a valid number works.
 */
package com.garneno.wotu.bpm.el;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.impl.javax.el.FunctionMapper;
import org.camunda.bpm.engine.impl.util.ReflectUtil;

public class ConvertFunctionMapper extends FunctionMapper {
    public static Map<String, Method> CONVERT_FUNCTION_MAP = null;
    /**
     * Set to true only after the map is built and stored. A thread that reads true skips the lock,
     * and because the flag is volatile that thread also sees the filled map.
     */
    private static volatile boolean functionMapReady = false;

    /**
     * Null input throws NullPointerException from toString, and non-numeric text throws
     * NumberFormatException; for example, "12.50" becomes 12.50 with a scale of 2.
     */
    public static BigDecimal objectToDecimal(Object value) {
        return new BigDecimal(value.toString());
    }

    public static Double objectToDouble(Object value) {
        return Double.parseDouble(value.toString());
    }

    /**
     * Text outside -32768..32767, such as "40000", throws NumberFormatException instead of
     * wrapping.
     */
    public static Short objectToInt16(Object value) {
        return Short.parseShort(value.toString());
    }

    public static Integer objectToInt32(Object value) {
        return Integer.parseInt(value.toString());
    }

    public static Long objectToInt64(Object value) {
        return Long.parseLong(value.toString());
    }

    public static Float objectToSingle(Object value) {
        return Float.parseFloat(value.toString());
    }

    /**
     * The prefix is never read, and an unregistered name yields null.
     */
    public Method resolveFunction(String prefix, String localName) {
        ensureContextFunctionMapInitialized();
        return CONVERT_FUNCTION_MAP.get(localName);
    }


    protected void ensureContextFunctionMapInitialized() {
        if (!functionMapReady) {
            synchronized (ConvertFunctionMapper.class) {
                // Checked again inside the lock, so two threads that both saw the flag as false
                // build the map only once.
                if (CONVERT_FUNCTION_MAP == null) {
                    CONVERT_FUNCTION_MAP = new HashMap<String, Method>();
                    createMethodBindings();
                }
                functionMapReady = true;
            }
        }
    }

    /**
     * Looks up each converter by its Java name with one Object parameter and files it under a
     * capitalised EL name; this runs only while the caller holds the class lock.
     */
    protected void createMethodBindings() {
        Class<?> mapperClass = this.getClass();
        CONVERT_FUNCTION_MAP.put("ObjectToDecimal", ReflectUtil.getMethod(mapperClass, "objectToDecimal", new Class[]{Object.class}));
        CONVERT_FUNCTION_MAP.put("ObjectToDouble", ReflectUtil.getMethod(mapperClass, "objectToDouble", new Class[]{Object.class}));
        CONVERT_FUNCTION_MAP.put("ObjectToInt16", ReflectUtil.getMethod(mapperClass, "objectToInt16", new Class[]{Object.class}));
        CONVERT_FUNCTION_MAP.put("ObjectToInt32", ReflectUtil.getMethod(mapperClass, "objectToInt32", new Class[]{Object.class}));
        CONVERT_FUNCTION_MAP.put("ObjectToInt64", ReflectUtil.getMethod(mapperClass, "objectToInt64", new Class[]{Object.class}));
        CONVERT_FUNCTION_MAP.put("ObjectToSingle", ReflectUtil.getMethod(mapperClass, "objectToSingle", new Class[]{Object.class}));
    }
}
