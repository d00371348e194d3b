package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 类属性
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClassPropertyInfo extends ClassMemberInfo implements Serializable {
}
