/*
 * Writes one staff row into tb_i9_person, resolves its open id through PersonMapper, then sends
 * public-account messages through I9Util and checks the request bodies that StubRecords captured
 * for /pubacc/pubsendV2. Each size check is counted from a baseline taken before the first send,
 * so earlier posts to the same path do not change the result. The test ends by checking that
 * I9IdHelper's shared instance hands out increasing ids.
 */
package com.garneno.wotu.middleware.i9;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.middleware.i9.mapper.PersonMapper;
import com.garneno.wotu.middleware.i9.utils.I9IdHelper;
import com.garneno.wotu.middleware.i9.utils.I9Util;
import com.garneno.wotu.middleware.i9.vo.MsgRequest;
import com.garneno.wotu.middleware.i9.vo.pub.PubAccModel;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class I9UtilTest extends ApplicationTest {
    @Autowired
    I9Util i9;
    @Autowired
    PersonMapper persons;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void sendsSignedPublicAccountMessagesToTheOpenIdsOfStaff() {
        // The nanoTime suffix gives a new job number on each run, and "replace into" overwrites
        // any row left with the same key.
        String staff = "ZIY" + System.nanoTime();
        jdbc.update("replace into tb_i9_person (openId, jobNo, name) values (?, ?, ?)", "open-" + staff, staff, "Zhang");
        // "ZIY-none" has no row, so the mapper returns just the one open id and adds nothing for
        // the unknown job number.
        List<String> openIds = persons.getOpenIds(List.of(staff, "ZIY-none"));
        assertThat(openIds).containsExactly("open-" + staff);

        PubAccModel acc = new PubAccModel();
        acc.setPub("wotu-pub");
        acc.setPubSercet("wotu-pub-secret");
        MsgRequest msg = new MsgRequest();
        msg.setMessage("hello " + staff);
        // This baseline is the number of requests already recorded for the path, so later counts
        // are taken relative to it.
        int before = StubRecords.received(12005, "/pubacc/pubsendV2").size();
        i9.sendMessage(acc, openIds, msg);
        List<Map<String, Object>> sent = StubRecords.received(12005, "/pubacc/pubsendV2");
        assertThat(sent).hasSize(before + 1);
        // The request at index "before" is the one this send added; its body must carry the open
        // id and "type":2.
        assertThat((String) sent.get(before).get("body")).contains("open-" + staff).contains("\"type\":2");
        // sendPic returns the gateway's reply as text, so success is checked by searching that
        // text.
        assertThat(i9.sendPic(acc, openIds, msg)).contains("\"success\":true");

        // A wrong secret is refused by the gateway; an empty message is not sent at all.
        acc.setPubSercet("wrong");
        assertThat(i9.sendPic(acc, openIds, msg)).contains("pubtoken invalid");
        msg.setMessage("");
        i9.sendMessage(acc, openIds, msg);
        // Three posts in all: the first sendMessage and both sendPic calls, which post to the same
        // path. The empty message adds none, so the count stays at before + 3.
        assertThat(StubRecords.received(12005, "/pubacc/pubsendV2")).hasSize(before + 3);

        // Both calls use the same singleton, so the second id must be strictly greater than the
        // first.
        long id = I9IdHelper.getInstance().nextId();
        assertThat(I9IdHelper.getInstance().nextId()).isGreaterThan(id);
    }
}
