/*
 * Gives the EL engine absolute-value functions for several boxed numeric types, looked up by names
 * such as MathAbsInt32. On first use, resolveFunction builds a static map from name to Method
 * under a class lock and then answers from it. The prefix is ignored, and an unknown name yields
 * null. Every function unboxes its argument, so a null value throws NullPointerException.
 */
package com.garneno.wotu.bpm.el;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.impl.javax.el.FunctionMapper;
import org.camunda.bpm.engine.impl.util.ReflectUtil;

public class MathFunctionMapper extends FunctionMapper {
    public static Map<String, Method> MATH_FUNCTION_MAP = null;
    /**
     * Written only after the map is filled, so a thread that reads true through this volatile flag
     * also sees every entry.
     */
    private static volatile boolean mathFunctionMapInitialized = false;

    /**
     * Takes and returns a Double, so it behaves exactly like mathAbsDouble.
     */
    public static Double mathAbsDecimal(Double value) {
        return Math.abs(value);
    }

    public static Double mathAbsDouble(Double value) {
        return Math.abs(value);
    }

    public static Float mathAbsFloat(Float value) {
        return Math.abs(value);
    }

    /**
     * Math.abs(Integer.MIN_VALUE) returns Integer.MIN_VALUE unchanged because its positive form
     * does not fit in 32 bits; the same holds for Long.MIN_VALUE one method below.
     */
    public static Integer mathAbsInt32(Integer value) {
        return Math.abs(value);
    }

    public static Long mathAbsInt64(Long value) {
        return Math.abs(value);
    }

    /**
     * The product is an int, and the cast back narrows it. For -128, -1 * -128 is 128, which casts
     * back to -128.
     */
    public static Byte mathAbsSByte(Byte value) {
        if(value < 0){
            return (byte) (-1 * value);
        }
        return value;
    }

    /**
     * Narrows the same way as the byte version, so -32768 comes back as -32768.
     */
    public static Short mathAbsInt16(Short value) {
        if(value < 0){
            return (short) (-1 * value);
        }
        return value;
    }

    public Method resolveFunction(String prefix, String localName) {
        ensureContextFunctionMapInitialized();
        return MATH_FUNCTION_MAP.get(localName);
    }

    protected void ensureContextFunctionMapInitialized() {
        if (!mathFunctionMapInitialized) {
            synchronized (MathFunctionMapper.class) {
                // Re-checked under the lock so that only one thread creates and fills the map.
                if (MATH_FUNCTION_MAP == null) {
                    MATH_FUNCTION_MAP = new HashMap<String, Method>();
                    createMethodBindings();
                }
                mathFunctionMapInitialized = true;
            }
        }
    }

    /**
     * Each parameter class given here must exactly match the method's declared wrapper type, for
     * example Double.class for mathAbsDecimal, or the lookup fails.
     */
    protected void createMethodBindings() {
        Class<?> mapperClass = this.getClass();
        MATH_FUNCTION_MAP.put("MathAbsDecimal", ReflectUtil.getMethod(mapperClass, "mathAbsDecimal", new Class[]{Double.class}));
        MATH_FUNCTION_MAP.put("MathAbsDouble", ReflectUtil.getMethod(mapperClass, "mathAbsDouble", new Class[]{Double.class}));
        MATH_FUNCTION_MAP.put("MathAbsFloat", ReflectUtil.getMethod(mapperClass, "mathAbsFloat", new Class[]{Float.class}));
        MATH_FUNCTION_MAP.put("MathAbsInt32", ReflectUtil.getMethod(mapperClass, "mathAbsInt32", new Class[]{Integer.class}));
        MATH_FUNCTION_MAP.put("MathAbsInt64", ReflectUtil.getMethod(mapperClass, "mathAbsInt64", new Class[]{Long.class}));
        MATH_FUNCTION_MAP.put("MathAbsSByte", ReflectUtil.getMethod(mapperClass, "mathAbsSByte", new Class[]{Byte.class}));
        MATH_FUNCTION_MAP.put("MathAbsInt16", ReflectUtil.getMethod(mapperClass, "mathAbsInt16", new Class[]{Short.class}));
    }
}
