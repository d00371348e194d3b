package com.garneno.wotu;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Framework-level helpers.
 */
public final class WotuUtils {

    private static final String LINE = "==================================================";

    private WotuUtils() {
    }

    /**
     * Logs a framed block at INFO level: the title, then one "key: value" line per entry.
     */
    public static void printBanner(Logger log, String title, Map<?, ?> properties) {
        StringBuilder sb = new StringBuilder("\n").append(LINE).append('\n').append(title).append('\n');
        if (properties != null) {
            properties.forEach((k, v) -> sb.append("  ").append(k).append(": ").append(v).append('\n'));
        }
        sb.append(LINE);
        log.info(sb.toString());
    }
}
