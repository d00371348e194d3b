/*
 * Marker interface whose default isMultiAuth makes every implementor report true.
 */
package com.garneno.wotu.sso;

import org.springframework.stereotype.Component;

@Component
public interface MultiAuth {
    default public boolean isMultiAuth(){
        return true;
    }
}
