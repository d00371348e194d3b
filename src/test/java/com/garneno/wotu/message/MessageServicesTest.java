/*
 * Checks two message services. The messages stored by I9MsgService are read back from the server
 * on port 12006. The token and send requests of the SMS service are read from the records of port
 * 12005.
 */
package com.garneno.wotu.message;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.message.sms.SmsYunzhijiaService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("unchecked")
class MessageServicesTest extends ApplicationTest {
    @Autowired
    I9MsgService i9;
    @Autowired
    SmsYunzhijiaService sms;

    @Test
    void sendsI9MessagesOnlyToZiyStaff() {
        String staff = "ziy" + System.nanoTime();
        // Of the recipients, only the ziy id gets a message, stored under its upper-case form;
        // abc001 gets none.
        i9.send(new String[] {staff, "abc001", ""}, "hello", "http://a/b");
        List<?> stored = new RestTemplate().getForObject("http://127.0.0.1:12006/api/DataMsg/List?staffId=" + staff.toUpperCase(), List.class);
        assertThat(stored).hasSize(1);
        assertThat((Map<String, Object>) stored.get(0)).containsEntry("msg", "hello").containsEntry("url", "http://a/b");
        assertThat(new RestTemplate().getForObject("http://127.0.0.1:12006/api/DataMsg/List?staffId=abc001", List.class)).isEmpty();
    }

    @Test
    void sendsSmsWithOneTokenReusedUntilItExpires() throws Exception {
        // The records build up over the whole run, so token requests are counted as a difference
        // from this starting value.
        int tokensBefore = StubRecords.received(12005, "/gateway/oauth2/token/getAccessToken").size();
        String first = sms.SendSms("13800000001", "1234");
        String second = sms.SendSms("13800000002", "5678");
        assertThat(first).contains("\"success\":true").contains("13800000001").contains("1234");
        assertThat(second).contains("\"success\":true").contains("13800000002");
        // Zero new token requests is allowed, for when a token from earlier in the run is still in
        // use.
        assertThat(StubRecords.received(12005, "/gateway/oauth2/token/getAccessToken").size() - tokensBefore).isLessThanOrEqualTo(1);
        List<Map<String, Object>> sends = StubRecords.received(12005, "/gateway/smsconfigService/sms/send");
        // The last two send requests must go out with the same query string.
        assertThat(sends.get(sends.size() - 1).get("query")).isEqualTo(sends.get(sends.size() - 2).get("query"));
    }
}
