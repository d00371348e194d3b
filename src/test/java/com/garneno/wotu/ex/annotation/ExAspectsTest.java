/*
 * Calls each AspectCalls method through its Spring proxy and checks both the returned value and
 * the console output the aspects write. One test covers date rewriting, the cost-time log and the
 * operation log in turn, all sharing one capture of standard output.
 */
package com.garneno.wotu.ex.annotation;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.auth.core.context.AuthTokenContext;
import com.garneno.wotu.auth.core.model.SysOrgEmployeeDTO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ExAspectsTest extends ApplicationTest {
    @Autowired
    AspectCalls calls;

    @Test
    void aspectsRewriteDatesAndWriteLogs(CapturedOutput output) {
        // The start date keeps its day but drops to midnight, and the slash-separated end date
        // becomes the last second of its day in dash form.
        assertThat(calls.range(new AspectCalls.Range("2026-12-17 10:20:30", "2026/12/18"))).isEqualTo("2026-12-17 00:00:00 ~ 2026-12-18 23:59:59");

        assertThat(calls.sum(2, 3)).isEqualTo(5);
        assertThat(output.getOut()).contains("desc:aspect sum", "AspectCalls#sum\t[2,3]\tReturn:", "方法执行时间:");

        // the operation log names the operator of the current thread's sign-in
        SysOrgEmployeeDTO employee = new SysOrgEmployeeDTO();
        employee.setEmployeeId(4801L);
        AuthTokenContext.get().setTokenPlatformClientType("SYS");
        AuthTokenContext.get().setSysOrgEmployeeDTO(employee);
        assertThat(calls.rename("ann")).isEqualTo("ANN");
        // The return value is logged as JSON text, so the string ANN appears quoted and escaped
        // inside the log's JSON.
        assertThat(output.getOut()).contains("\"note\":\"aspect rename\"", "\"operator\":\"4801\"", "\"returnVal\":\"\\\"ANN\\\"\"");
    }
}
