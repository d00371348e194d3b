/*
 * Carries two public int fields, value and pos, and has no behaviour.
 */
package com.garneno.wotu.etl.core.datasource.cron;

class ValueSet {
    public int       value;
    public int        pos;
}
