/*
 * Holds the i9 endpoint bound from wotu.msg.i9. The built-in default applies when that property is
 * unset.
 */
package com.garneno.wotu.message;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "wotu.msg")
public class MsgProperties {
    private String i9 = "http://app.msg.example/api/DataMsg/SendMsg";

    public String getI9() {
        return i9;
    }

    public void setI9(String i9) {
        this.i9 = i9;
    }
}
