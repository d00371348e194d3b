package com.garneno.wotu.util.extension;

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
        // Default toString already contains the message, so it is added only when a custom
        // toString leaves it out.
        if (message != null && exStr != null && !exStr.contains(message)) {
            sb.append(message).append('|');
        }
        Throwable innerEx = ex.getCause();
        // Walks every cause, innermost last; each entry ends with '|', so the result always ends
        // with one.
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
}
