package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * A deployment resource: its name and its URL-encoded text.
 */
@Data
public class ResourceData implements Serializable {
    private String name;
    private String byteString;
}
