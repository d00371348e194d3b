/*
 * Holds Spring-managed methods for the aspect tests. Each returns a plain result, so a test can
 * compare it with what the surrounding aspect did to the arguments or wrote to the log.
 */
package com.garneno.wotu.ex.annotation;

import com.garneno.wotu.ex.enums.OperationTypeEnum;

import org.springframework.stereotype.Component;

/**
 * Methods marked with 033's annotations, called by ExAspectsTest through the program's aspects.
 */
@Component
public class AspectCalls {
    public static class Range {
        @DateConcat(DateType.START_DATE)
        private String from;
        @DateConcat(DateType.END_DATE)
        private String to;

        Range(String from, String to) {
            this.from = from;
            this.to = to;
    }
    }

    @DateConcat
    public String range(Range range) {
        // The fields are read after the aspect has run, so the joined text shows their rewritten
        // values.
        return range.from + " ~ " + range.to;
    }

    @EasyLog(value = "aspect sum", type = OperationTypeEnum.COST_TIME)
    public int sum(int a, int b) {
        return a + b;
    }

    @OperationLog("aspect rename")
    public String rename(String name) {
        return name.toUpperCase();
    }
}
