/*
 * Serializable id and name of a user task, with Lombok accessors, equality and both constructors.
 */
package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserTaskInfo implements Serializable {
    private String id;
    private String name;
}
