/*
 * Drives NotifyService over three channels and SystemMessageService through the life of a message.
 * The first test sends by template to two phone numbers, sends a text whose request lands at
 * /cgi-bin/message/send, and sends a Ding request posted to asyncsend_v2. For the last two it
 * checks the reply code and the most recent recorded body. The second test saves three messages,
 * counts them by category, marks two as fetched, deletes them, and then checks the branch staff
 * lookup against rows inserted with JdbcTemplate.
 */
package com.garneno.wotu.middleware.notify;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.middleware.ding.vo.DingMsgInfo;
import com.garneno.wotu.middleware.ding.vo.DingMsgRequest;
import com.garneno.wotu.middleware.ding.vo.DingTextInfo;
import com.garneno.wotu.middleware.notify.entity.SystemMessageInfo;
import com.garneno.wotu.middleware.notify.service.NotifyService;
import com.garneno.wotu.middleware.notify.service.SystemMessageService;
import com.garneno.wotu.middleware.notify.vo.CategoryMessageResult;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.assertj.core.groups.Tuple;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class NotifyServiceTest extends ApplicationTest {
    @Autowired
    NotifyService notify;
    @Autowired
    SystemMessageService messages;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void sendsBySmsWeChatAndDing() {
        // Only the success flag of the result is checked here; no request body is inspected for
        // this channel.
        assertThat(notify.send("tpl-1", List.of("+8613800000001", "+8613800000002"), "1234", "apply-9").isSuccess()).isTrue();
        String content = "notify-" + System.nanoTime();
        assertThat(notify.sendText(content, "lisi").getErrcode()).isZero();
        List<Map<String, Object>> sends = StubRecords.received(12008, "/cgi-bin/message/send");
        // The last recorded request is used because earlier tests may have posted to the same
        // path. agentid 8 is not passed by sendText, so the service fills it in.
        assertThat((String) sends.get(sends.size() - 1).get("body")).contains(content, "\"agentid\":8", "\"touser\":\"lisi\"");
        DingTextInfo text = new DingTextInfo();
        text.setContent(content);
        DingMsgInfo msg = new DingMsgInfo();
        msg.setMsgtype("text");
        msg.setText(text);
        DingMsgRequest request = new DingMsgRequest();
        request.setMsg(msg);
        // A single user id is given, and the posted body carries it as the string value of
        // userid_list.
        request.setUseridList("u9");
        assertThat(notify.send(request).getErrcode()).isZero();
        List<Map<String, Object>> posts = StubRecords.received(12007, "/topapi/message/corpconversation/asyncsend_v2");
        assertThat((String) posts.get(posts.size() - 1).get("body")).contains(content, "\"userid_list\":\"u9\"");
    }

    @Test
    void storesCountsReadsAndDeletesSystemMessages() {
        // The modulo keeps the id to "s" plus at most nine digits while still changing from run to
        // run.
        String staff = "s" + System.nanoTime() % 1000000000L;
        // The range query later runs from one minute before to one minute after now, which
        // brackets the saves made here.
        Date start = new Date(System.currentTimeMillis() - 60000);
        messages.saveAll(List.of(message(staff, "task"), message(staff, "task"), message(staff, "notice")));
        List<SystemMessageInfo> unread = messages.getUnFetchMessage(staff);
        // All three saved messages start out unfetched.
        assertThat(unread).hasSize(3);
        // Grouping is by staff and category: the two "task" rows give num 2 and the one "notice"
        // row gives num 1.
        assertThat(messages.getCategoryMessageByStaffIds(List.of(staff)))
                .extracting(CategoryMessageResult::getCategory, CategoryMessageResult::getNum, CategoryMessageResult::getStaffId)
                .containsExactlyInAnyOrder(Tuple.tuple("task", 2, staff), Tuple.tuple("notice", 1, staff));
        // The same grouping comes back as a DataSet; its first table has one row per category, so
        // two rows here.
        List<Map<String, Object>> rows = messages.getCategoryMessage(List.of(staff)).getResultSet().getTables().values().iterator().next().getData();
        assertThat(rows).hasSize(2);

        // Marking the first two as fetched leaves one unfetched message for this staff id.
        messages.updateFetchedMessage(unread.subList(0, 2));
        assertThat(messages.getUnFetchMessage(staff)).hasSize(1);
        // One state of 0 and two of 1 means 0 marks the unfetched row and 1 the fetched ones.
        // containsExactly also fixes the order the query returns them in.
        assertThat(messages.getMessageByStaffIdAndDate(staff, start, new Date(System.currentTimeMillis() + 60000)))
                .extracting(SystemMessageInfo::getState).containsExactly(0, 1, 1);
        // The whole list is passed, including the message still unfetched, and the range query is
        // expected to be empty afterwards.
        messages.deleteFetchedMessage(unread);
        assertThat(messages.getMessageByStaffIdAndDate(staff, start, new Date(System.currentTimeMillis() + 60000))).isEmpty();

        // Staff of a branch: only undeleted staff of organizations in that branch.
        jdbc.update("insert into tb_sys_organization (orgid, branchId) values (?, ?)", "o" + staff, "b" + staff);
        // Both staff rows join branch "b"+staff through orgid "o"+staff; the row with deleteflag 1
        // must be left out of the result.
        jdbc.update("insert into tb_sys_orgstaff (staffid, branchid, deleteflag) values (?, ?, 0), (?, ?, 1)", staff, "o" + staff, staff + "x", "o" + staff);
        assertThat(messages.getUserListByBranchId("b" + staff)).containsExactly(staff);
    }

    /**
     * Only staff id and category vary between calls, since those are the fields the category
     * counts group by. Title and action are fixed.
     */
    static SystemMessageInfo message(String staff, String category) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setStaffId(staff);
        info.setTitle("title");
        info.setCategory(category);
        info.setAction("open");
        return info;
    }
}
