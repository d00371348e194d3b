/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.garneno.wotu.data.druid;

public interface BeanMonitor {
}
