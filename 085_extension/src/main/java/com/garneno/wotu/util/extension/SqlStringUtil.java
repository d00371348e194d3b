package com.garneno.wotu.util.extension;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL script text helpers.
 */
public class SqlStringUtil {

    /**
     * Splits a script into its statements at each ";" outside quotes. Statements are trimmed and
     * empty ones dropped, so "select 1; select 2;" gives ["select 1", "select 2"].
     */
    public static String[] split(String script) {
        List<String> sqls = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : script.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ';') {
                add(sqls, current);
                continue;
            }
            current.append(c);
        }
        add(sqls, current);
        return sqls.toArray(new String[0]);
    }

    private static void add(List<String> sqls, StringBuilder current) {
        String sql = current.toString().trim();
        if (!sql.isEmpty()) {
            sqls.add(sql);
        }
        current.setLength(0);
    }
}
