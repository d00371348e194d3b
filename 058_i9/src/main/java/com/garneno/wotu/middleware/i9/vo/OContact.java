package com.garneno.wotu.middleware.i9.vo;

import java.io.Serializable;

/**
 * One extra contact entry of a person (type, label and value), public like OPerson's fields.
 */
public class OContact implements Serializable {
    public String type;
    public String name;
    public String value;
}
