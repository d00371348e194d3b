/*
 * Checks that ExceptionUtil joins each exception of a cause chain, outermost first, as class name,
 * ": ", message and "|", and that the line-ID variant then appends "-" and the outer exception's
 * top frame.
 */
package com.garneno.wotu.util.extension;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import org.junit.jupiter.api.Test;

class ExceptionUtilTest extends ApplicationTest {

    @Test
    void messagesOfTheWholeCauseChain() {
        IllegalStateException inner = new IllegalStateException("disk full");
        RuntimeException outer = new RuntimeException("save failed", inner);
        assertThat(ExceptionUtil.getAllExceptionMessage(outer))
                .isEqualTo("java.lang.RuntimeException: save failed|java.lang.IllegalStateException: disk full|");

        // The outer exception was created in this method, so its first frame gives the file, line
        // and method name the line-ID variant must report.
        StackTraceElement top = outer.getStackTrace()[0];
        assertThat(ExceptionUtil.getAllExceptionMessageWithLineID(outer))
                .startsWith("java.lang.RuntimeException: save failed|java.lang.IllegalStateException: disk full|-")
                .contains(top.getFileName()).contains(String.valueOf(top.getLineNumber())).endsWith(top.getMethodName());
    }
}
