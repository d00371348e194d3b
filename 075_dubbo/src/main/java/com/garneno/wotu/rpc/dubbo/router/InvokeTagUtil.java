/*
 * Keeps one static string set, created empty and shared class-wide.
 */
package com.garneno.wotu.rpc.dubbo.router;

import java.util.HashSet;
import java.util.Set;

public class InvokeTagUtil {
    private static Set<String> notInvokeGray = new HashSet<>();


}
