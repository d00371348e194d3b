/*
 * Serializable holder for the record of one sent message: its message id, sender, original
 * receiver, status and creation time. Every field is a plain string, filled either through the
 * full constructor or through the setters after the empty constructor.
 */
package com.garneno.wotu.middleware.sms.provider.huaweicloud;

import java.io.Serializable;

public class SmsId implements Serializable {
    private String smsMsgId;
    private String from;
    private String originTo;
    private String status;
    private String createTime;

    public String getSmsMsgId() {
        return smsMsgId;
    }

    public String getFrom() {
        return from;
    }

    public String getOriginTo() {
        return originTo;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setSmsMsgId(final String smsMsgId) {
        this.smsMsgId = smsMsgId;
    }

    public void setFrom(final String from) {
        this.from = from;
    }

    public void setOriginTo(final String originTo) {
        this.originTo = originTo;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    /**
     * Lets a caller or a reflection-based mapper create an empty instance and fill it through the
     * setters.
     */
    public SmsId() {
    }

    /**
     * Takes the values in the order the fields are declared and stores them as given without
     * checks, so nulls are kept.
     */
    public SmsId(final String smsMsgId, final String from, final String originTo, final String status,
                 final String createTime) {
        this.smsMsgId = smsMsgId;
        this.from = from;
        this.originTo = originTo;
        this.status = status;
        this.createTime = createTime;
    }
}
