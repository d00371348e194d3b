/*
 * The Builder collects named values in insertion order, and build wraps them. doAssert then throws
 * BusinessException for the first null value, with the message PARAM_NOT_WHOLE + ":" + its name,
 * for example ending ":userId". Adding the same name twice keeps its first position but the last
 * value.
 */
package com.garneno.wotu.ex.util;

import com.garneno.wotu.ex.exception.BusinessException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Checks a chain of named values at once: doAssert throws naming the first null one.
 */
public class AssertChain {
    private final Map<String, Object> nodes;

    private AssertChain(Map<String, Object> nodes) {
        this.nodes = nodes;
    }

    public void doAssert() throws BusinessException {
        for (Map.Entry<String, Object> node : nodes.entrySet()) {
            if (Objects.isNull(node.getValue())) {
                throw new BusinessException(BusinessException.PARAM_NOT_WHOLE + ":" + node.getKey());
            }
        }
    }

    public static class Builder {
        /**
         * The LinkedHashMap makes the check order follow the add order.
         */
        private final Map<String, Object> nodes = new LinkedHashMap<>();

        public Builder addNode(String name, Object value) {
            nodes.put(name, value);
            return this;
        }

        /**
         * build shares the builder's own map, so nodes added after build are still checked by
         * doAssert.
         */
        public AssertChain build() {
            return new AssertChain(nodes);
        }
    }
}
