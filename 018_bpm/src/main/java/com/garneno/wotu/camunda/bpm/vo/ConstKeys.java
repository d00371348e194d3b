/*
 * Holds the display name of the send-back-for-revision audit action.
 */
package com.garneno.wotu.camunda.bpm.vo;

public class ConstKeys {
    public static final String SEND_BACK_AUDIT_NAME = "发回修改";
}
