/*
 * Checks XxlJobService against an XXL-JOB admin on port 12001, whose received requests StubRecords
 * exposes. A job is added, triggered, started, stopped and removed, and the add is checked for its
 * form fields and the login cookie from XxlJobLoginService. After removal, start and remove return
 * false, and an add without a cron expression returns 0.
 */
package com.garneno.wotu.xxxjob;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.xxxjob.vo.XxlJobEntity;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class XxlJobServiceTest extends ApplicationTest {
    @Autowired
    XxlJobService jobs;

    @Test
    void managesAJobOnTheAdminWithTheLoginCookie() {
        assertThat(XxlJobLoginService.getXxlJobCookie()).startsWith("XXL_JOB_LOGIN_IDENTITY=");
        XxlJobEntity entity = new XxlJobEntity();
        // nanoTime makes the description unique, so this run's add can be recognised in the
        // recorded body.
        String desc = "xxljob-" + System.nanoTime();
        entity.setJobDesc(desc);
        entity.setCronExpression("0 0 1 * * ?");
        entity.setJobHandler("demoHandler");
        entity.setParam("p1");

        Long id = jobs.addJob(entity);
        assertThat(id).isPositive();
        List<Map<String, Object>> adds = StubRecords.received(12001, "/xxl-job-admin/jobinfo/add");
        // The last recorded add is the one just made.
        Map<String, Object> add = adds.get(adds.size() - 1);
        // The body is form-encoded name=value pairs. jobGroup 1 and scheduleType CRON are not set
        // on the entity, so the service supplies them.
        assertThat((String) add.get("body")).contains("jobDesc=" + desc).contains("jobGroup=1").contains("scheduleType=CRON");
        assertThat(StubRecords.header(add, "Cookie")).isEqualTo(XxlJobLoginService.getXxlJobCookie());

        assertThat(jobs.triggerJob(id, "run-now")).isTrue();
        assertThat(jobs.startJob(id)).isTrue();
        assertThat(jobs.stopJob(id)).isTrue();
        assertThat(jobs.removeJob(id)).isTrue();
        // The job is gone: the admin refuses further calls, and a rejected add gives 0.
        assertThat(jobs.startJob(id)).isFalse();
        assertThat(jobs.removeJob(id)).isFalse();
        entity.setCronExpression(null);
        assertThat(jobs.addJob(entity)).isZero();
    }
}
