/*
 * One identity link of a task: its link type and the user or group it names.
 */
package com.garneno.wotu.bpm.vo;

import lombok.Data;

@Data
public class IdentityLinkVO {
    String type;
    String groupId;
    String userId;
    String taskId;
}
