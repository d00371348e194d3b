/*
 * Tests DingService's work notices and checks each request it sends against the records of the
 * server on port 12007. The text helper builds a text message for a comma-separated list of user
 * ids. A sent request comes back with errcode 0 and a positive task id. Its body carries the user
 * list, the content and a fixed agent_id. Requests with an unsupported type, no users or empty
 * text are refused with CustomException. Action cards go out with their full list of buttons.
 */
package com.garneno.wotu.middleware.ding;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garneno.wotu.middleware.ding.vo.DingActionCardInfo;
import com.garneno.wotu.middleware.ding.vo.DingMsgInfo;
import com.garneno.wotu.middleware.ding.vo.DingMsgRequest;
import com.garneno.wotu.middleware.ding.vo.DingMsgResponse;
import com.garneno.wotu.middleware.ding.vo.DingTextInfo;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.exception.CustomException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DingServiceTest extends ApplicationTest {
    @Autowired
    DingService ding;

    static DingMsgRequest text(String content, String users) {
        DingTextInfo text = new DingTextInfo();
        text.setContent(content);
        DingMsgInfo msg = new DingMsgInfo();
        msg.setMsgtype("text");
        msg.setText(text);
        DingMsgRequest request = new DingMsgRequest();
        request.setMsg(msg);
        // The ids go as one comma-separated string and reach the body unchanged as userid_list.
        request.setUseridList(users);
        return request;
    }

    @Test
    void sendsAWorkNoticeWithAFreshToken() {
        String content = "ding-" + System.nanoTime();
        DingMsgResponse sent = ding.send(text(content, "u1,u2"));
        assertThat(sent.getErrcode()).isZero();
        assertThat(sent.getTaskId()).isPositive();
        List<Map<String, Object>> posts = StubRecords.received(12007, "/topapi/message/corpconversation/asyncsend_v2");
        // The records keep every request of the run, so the last entry is the one just sent.
        assertThat((String) posts.get(posts.size() - 1).get("body"))
                .contains(content, "\"userid_list\":\"u1,u2\"", "\"agent_id\":2672759892");

        // Every request goes to the one application, whatever agentId the caller set.
        DingMsgRequest own = text(content + "-own", "u3");
        own.setAgentId(123L);
        ding.send(own);
        posts = StubRecords.received(12007, "/topapi/message/corpconversation/asyncsend_v2");
        // The caller's agentId of 123 does not reach the body.
        assertThat((String) posts.get(posts.size() - 1).get("body")).contains(content + "-own", "\"agent_id\":2672759892");
    }

    @Test
    void refusesUnknownTypesMissingTargetsAndEmptyText() {
        DingMsgRequest card = text("x", "u1");
        card.getMsg().setMsgtype("textcard");
        // The error message lists the supported types, with text among them; textcard is not one
        // of them.
        assertThatThrownBy(() -> ding.send(card)).isInstanceOf(CustomException.class)
                .extracting(e -> ((CustomException) e).getErrMsg()).asString().contains("text-文本消息");
        // A missing user list is reported with the DATA_ERROR type.
        assertThatThrownBy(() -> ding.send(text("x", null)))
                .satisfies(e -> assertThat(((CustomException) e).getCustomExceptionType()).isEqualTo(CustomExceptionType.DATA_ERROR));
        // Empty content is refused with a message that names the content field.
        assertThatThrownBy(() -> ding.send(text("", "u1"))).extracting(e -> ((CustomException) e).getErrMsg()).asString().contains("content");
    }

    @Test
    void sendsAPerButtonCardWithAllItsButtons() throws Exception {
        // The text content is left empty here; for action_card this is accepted, unlike for a text
        // message.
        DingMsgRequest request = text("", "u1");
        request.getMsg().setMsgtype("action_card");
        // The card is read from JSON, so its fields use the snake_case names that also appear in
        // the sent body.
        request.getMsg().setActionCard(new ObjectMapper().readValue("{\"title\":\"t\",\"markdown\":\"m\",\"btn_orientation\":\"1\","
                + "\"btn_json_list\":[{\"title\":\"A\",\"action_url\":\"https://a\"},{\"title\":\"B\",\"action_url\":\"https://b\"}]}",
                DingActionCardInfo.class));
        assertThat(ding.send(request).getErrcode()).isZero();
        List<Map<String, Object>> posts = StubRecords.received(12007, "/topapi/message/corpconversation/asyncsend_v2");
        // Both buttons must appear, in order, each with its title and action_url.
        assertThat((String) posts.get(posts.size() - 1).get("body"))
                .contains("\"btn_json_list\":[{\"title\":\"A\",\"action_url\":\"https://a\"},{\"title\":\"B\",\"action_url\":\"https://b\"}]");
    }
}
