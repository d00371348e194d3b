/*
 * Renders a Velocity template read from the classpath against a map of values and returns the
 * output as text. Shared properties set up log4j logging and classpath lookup. Each generate call
 * builds a fresh engine, adds the name and type helper singletons to the caller's map, and returns
 * either the rendered text or an error message with a stack trace.
 */
package com.garneno.wotu.studio.design.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Velocity的工具类
 *
 */

public class VelocityUtils {

    /**
     * Velocity的初始化参数
     */
    private static final Properties INIT_PROP = new Properties();

    static {
        /*
         * 日志系统，使用log4j
         */
        INIT_PROP.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
        // Velocity's log output goes to the log4j logger named "velocity".
        INIT_PROP.setProperty("runtime.log.logsystem.log4j.logger", "velocity");

        /*
         * 资源文件路径，设置模板文件的查找位置(从classpath根路径下)
         */
        INIT_PROP.setProperty("resource.loader", "class");
        // generate reads its template stream directly, so this loader only serves templates the
        // engine resolves itself, such as #parse targets.
        INIT_PROP.setProperty("class.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
    }

    /**
     * Throwing here makes even reflective construction fail, since the class only has static
     * members.
     */
    private VelocityUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据模板资源生成代码
     *
     * @param filePath 模板在classpath中的路径
     * @param map      传递给vm的参数
     * @return 最终生成代码的内容
     * @throws IOException Velocity执行异常
     */
    public static String generate(String filePath, Map<String, Object> map) throws IOException {
        VelocityEngine velocityEngine = new VelocityEngine(INIT_PROP);
        VelocityContext velocityContext = new VelocityContext();
        // The helpers are written into the caller's map, overwriting any same-named keys. A null
        // map gives an empty context without the helpers.
        if (null != map) {
            map.put("nameUtils", NameUtils.getInstance());
            map.put("typeUtils", TypeUtils.getInstance());
            map.forEach(velocityContext::put);
        }

        // The leading slash resolves the path from the classpath root. If the path is not found,
        // the stream is null and the InputStreamReader constructor throws NullPointerException.
        Reader reader = new InputStreamReader(VelocityUtils.class.getResourceAsStream(filePath));
        StringWriter writer = new StringWriter();
        try {
            // This label names the template in Velocity's error messages.
            velocityEngine.evaluate(velocityContext, writer, "Velocity Code Generate", reader);
            return writer.toString();
        } catch (Exception e) {
            // Errors are returned as text, not thrown. The stack trace follows any partial output
            // the writer already holds, and carriage returns are stripped.
            StringBuilder builder = new StringBuilder("在生成代码时，模板发生了如下语法错误：\n");
            e.printStackTrace(new PrintWriter(writer));
            builder.append(writer.toString());
            return builder.toString().replace("\r","");
        } finally {
            writer.flush();
            writer.close();
            reader.close();
        }
    }

    /**
     * Renders /templates/ceshi.vm with an empty map and discards the result.
     */
    public static void main(String[] args) throws IOException {
        Map<String,Object> map = new HashMap<>();
        VelocityUtils.generate("/templates/ceshi.vm",map);
    }
}
