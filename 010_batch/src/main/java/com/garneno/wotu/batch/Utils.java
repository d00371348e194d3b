package com.garneno.wotu.batch;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Utils {
    /**
     * Redis key of the parts joined by ":", e.g. keyFor(High, "Task", 3) is "High:Task:3".
     */
    public static String keyFor(Object... parts) {
        return Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining(":"));
    }
}
