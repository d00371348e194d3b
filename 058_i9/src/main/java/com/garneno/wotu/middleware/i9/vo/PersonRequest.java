/*
 * Builds the URL for pulling one page of people. The constructor stores the start index and
 * serializes eid, begin and count to JSON as the data parameter. It then appends the access token,
 * the eid and a random numeric nonce.
 */
package com.garneno.wotu.middleware.i9.vo;

import com.alibaba.fastjson.JSONObject;
import com.garneno.wotu.Conv;
import com.garneno.wotu.middleware.i9.constants.MsgConstants;

import java.io.Serializable;
import java.util.Random;
import java.util.UUID;

public class PersonRequest implements Serializable {
    // 企业eid
    private String eid = MsgConstants.EID;
    // 开始拉取人员的位置
    private Integer begin = 0;
    // 每次拉取人员信息条数
    private Integer count = 1000;
    // 拼接url
    private String urlFormat;

    public PersonRequest(String accessToken, Integer index) {
        // begin must be set before the next line, because the JSON there is a one-time snapshot.
        begin = index;
        String data = JSONObject.toJSONString(this);
        urlFormat = "https://www.yunzhijia.com/gateway/openimport/open/person/getall?accessToken=";
        urlFormat = urlFormat + accessToken + "&eid=" + eid + "&nonce=" + getNonce() + "&data=" +
                data;
    }

    /**
     * Returns 17 digits, a first digit plus 16 more. Each comes from nextInt(9), so it is 0 to 8,
     * and the Random is seeded from a fresh UUID's hash.
     */
    private String getNonce() {
        String nonce = "";
        // 首位之后追加的随机数字位数
        int count = 16;
        // 创建一个Random类对象实例
        Random rand = new Random(UUID.randomUUID().hashCode());
        nonce += Conv.NS(rand.nextInt(9));
        // 产生随机数
        for (int i = 0; i < count; i++) {
            nonce += Conv.NS(rand.nextInt(9));
        }
        return nonce;
    }

    /**
     * Setters change fields only; urlFormat is not rebuilt, so changes after construction do not
     * reach the URL.
     */
    public void setEid(final String eid) {
        this.eid = eid;
    }

    public void setBegin(final Integer begin) {
        this.begin = begin;
    }

    public void setCount(final Integer count) {
        this.count = count;
    }

    public void setUrlFormat(final String urlFormat) {
        this.urlFormat = urlFormat;
    }

    public String getEid() {
        return eid;
    }

    public Integer getBegin() {
        return begin;
    }

    public Integer getCount() {
        return count;
    }

    public String getUrlFormat() {
        return urlFormat;
    }
}
