/*
 * Exercises JobHelper against the job admin at ADMIN, walking one job through add, update, start,
 * stop, list and remove. Each request the admin received is read back from StubRecords. Every call
 * returns a ResponseResult whose isSuccess reports the admin's answer. After removal, both remove
 * and start on the same id fail.
 */
package com.garneno.wotu.helper;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.base.ResponseResult;
import com.garneno.wotu.model.XxlJobInfoVO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class JobHelperTest extends ApplicationTest {
    static final String ADMIN = "http://127.0.0.1:12001/api/";
    @Autowired
    JobHelper jobHelper;

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> jobs(String desc) {
        // Lists the jobs of group 61 whose description matches desc; the page's rows sit under the
        // "data" key of the result's data map.
        return (List<Map<String, Object>>) jobHelper.pageList(ADMIN, 61, desc).getData().get("data");
    }

    @Test
    void addsUpdatesStartsStopsListsAndRemovesJobs() {
        XxlJobInfoVO vo = new XxlJobInfoVO();
        vo.setId(99);
        vo.setJobGroup(61);
        vo.setJobDesc("nightly report");
        vo.setScheduleConf("0 0 1 * * ?");
        vo.setExecutorHandler("nightlyHandler");
        ResponseResult<String> added = jobHelper.add(ADMIN, vo);
        assertThat(added.isSuccess()).isTrue();
        // add returns the new job's id as text in its data.
        int id = Integer.parseInt(added.getData());
        // the admin is asked for a new job (id 0), whatever id the caller's object carried
        List<Map<String, Object>> adds = StubRecords.received(12001, "/api/jobinfo/add");
        Map<String, Object> sent = adds.get(adds.size() - 1);
        // The sent body also carries scheduleType CRON, which the test never set on the object.
        assertThat((String) sent.get("body")).contains("\"id\":0", "\"scheduleType\":\"CRON\"", "\"executorHandler\":\"nightlyHandler\"");

        vo.setId(id);
        vo.setJobDesc("nightly report v2");
        assertThat(jobHelper.update(ADMIN, vo).isSuccess()).isTrue();
        assertThat(jobHelper.start(ADMIN, id).isSuccess()).isTrue();
        // singleElement needs exactly one job with this description in group 61, so no other run
        // may leave such a job behind.
        assertThat(jobs("nightly report v2")).singleElement().satisfies(job -> assertThat(job).containsEntry("triggerStatus", 1));
        assertThat(jobHelper.stop(ADMIN, id).isSuccess()).isTrue();
        assertThat(jobs("nightly report v2")).singleElement().satisfies(job -> assertThat(job).containsEntry("triggerStatus", 0));
        assertThat(jobHelper.remove(ADMIN, id).isSuccess()).isTrue();
        assertThat(jobs("nightly report v2")).isEmpty();
        assertThat(jobHelper.remove(ADMIN, id).isSuccess()).isFalse();
        assertThat(jobHelper.start(ADMIN, id).isSuccess()).isFalse();
    }
}
