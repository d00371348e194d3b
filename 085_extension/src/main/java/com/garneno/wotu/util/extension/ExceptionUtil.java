/*
 * Flattens a throwable and its whole cause chain into one pipe-terminated string, and can append
 * the file, line and method of the outermost exception's top stack frame;
 * getAllExceptionMessageWithLineID builds on getAllExceptionMessage.
 */
package com.garneno.wotu.util.extension;

import java.text.MessageFormat;

/**
 * <p>
 * 异常工具类
 * </p>
 */
public class ExceptionUtil {

    /**
     * 获取异常和所有内部异常消息
     */
    public static String getAllExceptionMessage(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        String exStr = ex.toString();
        sb.append(exStr).append('|');
        String message = ex.getMessage();
        // Throwable.toString normally already holds the message ("Type: msg"), so the message is
        // added only when an overridden toString leaves it out.
        if (message != null && exStr != null && !exStr.contains(message)) {
            sb.append(message).append('|');
        }
        Throwable innerEx = ex.getCause();
        // Each cause adds its own entries in the same way, outermost first, until getCause returns
        // null.
        while (innerEx != null) {
            String innerExStr = innerEx.toString();
            String innerExMessage = innerEx.getMessage();
            sb.append(innerExStr).append('|');
            if (innerExMessage != null && innerExStr != null && !innerExStr.contains(innerExMessage)) {
                sb.append(innerExMessage).append('|');
            }
            innerEx = innerEx.getCause();
        }
        return sb.toString();
    }

    public static String getAllExceptionMessageWithLineID(Throwable ex){
        String exceptionMessage = getAllExceptionMessage(ex);
        if(ex.getStackTrace() != null && ex.getStackTrace().length > 0){
            // Frame 0 is the outermost exception's innermost frame; causes' locations are not
            // reported.
            StackTraceElement stackTraceElement = ex.getStackTrace()[0];
            // The line number is passed as a String so MessageFormat does not group its digits,
            // e.g. 1234 as "1,234".
            exceptionMessage = MessageFormat.format("{0}-报错文件名{1},行号{2},方法名{3}",
                    exceptionMessage, stackTraceElement.getFileName(), String.valueOf(stackTraceElement.getLineNumber()),
                    stackTraceElement.getMethodName());
        }
        return exceptionMessage;
    }
}
