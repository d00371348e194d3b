/*
 * Flattens an exception and its whole cause chain into one string, with each entry followed by a
 * pipe. It can also add the file, line and method of the outer exception's top stack frame.
 */
package com.garneno.wotu.file.uploadTencent;

import java.text.MessageFormat;

public class ExceptionUtil {

    public static String getAllExceptionMessage(Throwable ex){
        StringBuilder sb = new StringBuilder();
        String exStr = ex.toString();
        sb.append(exStr).append('|');
        String message = ex.getMessage();
        // The message is added only when toString did not already contain it, so the common "Type:
        // message" form does not repeat the message text.
        if (message != null && exStr != null && !exStr.contains(message)){
            sb.append(message).append('|');
        }
        Throwable innerEx = ex.getCause();
        // Walks the cause chain until getCause returns null, applying the same no-repeat rule to
        // each cause.
        while (innerEx != null){
            String innerExStr = innerEx.toString();
            String innerExMessage = innerEx.getMessage();
            sb.append(innerExStr).append('|');
            if (innerExMessage != null && innerExStr != null && !innerExStr.contains(innerExMessage)){
                sb.append(innerExMessage).append('|');
            }
            innerEx = innerEx.getCause();
        }
        return sb.toString();
    }

    public static String getAllExceptionMessageWithLineID(Throwable ex){
        String exceptionMessage = getAllExceptionMessage(ex);
        // The location comes from the outermost exception's first frame, not from the deepest
        // cause. With an empty stack trace, the plain chain text is returned without it.
        if(ex.getStackTrace() != null && ex.getStackTrace().length > 0){
            StackTraceElement stackTraceElement = ex.getStackTrace()[0];
            exceptionMessage = MessageFormat.format("{0}-报错文件名{1},行号{2},方法名{3}",
                    exceptionMessage, stackTraceElement.getFileName(), stackTraceElement.getLineNumber(),
                    stackTraceElement.getMethodName());
        }
        return exceptionMessage;
    }
  
}
