package com.garneno.wotu.bpm.el;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.impl.javax.el.FunctionMapper;
import org.camunda.bpm.engine.impl.util.ReflectUtil;

/**
 * Resolves functions by local name and ignores the prefix; IsNullOrEmpty is the only function
 * bound.
 */
public class StringFunctionMapper extends FunctionMapper {
    public static Map<String, Method> STRING_FUNCTION_MAP = null;
    private static volatile boolean stringFunctionMapInitialized = false;

    public Method resolveFunction(String prefix, String localName) {
        ensureContextFunctionMapInitialized();
        return STRING_FUNCTION_MAP.get(localName);
    }

    protected void ensureContextFunctionMapInitialized() {
        if (!stringFunctionMapInitialized) {
            synchronized (StringFunctionMapper.class) {
                if (STRING_FUNCTION_MAP == null) {
                    STRING_FUNCTION_MAP = new HashMap<String, Method>();
                    createMethodBindings();
                }
                stringFunctionMapInitialized = true;
            }
        }
    }

    protected void createMethodBindings() {
        Class<?> mapperClass = this.getClass();
        STRING_FUNCTION_MAP.put("IsNullOrEmpty", ReflectUtil.getMethod(mapperClass, "isNullOrEmpty", new Class[]{String.class}));
    }

    /**
     * This uses isBlank, not isEmpty, so null, "" and whitespace-only text such as "  " all return
     * true.
     */
    public static Boolean isNullOrEmpty(String value) {
        return StringUtils.isBlank(value);
    }
}
