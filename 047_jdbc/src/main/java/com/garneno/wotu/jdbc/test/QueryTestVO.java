/*
 * Lombok @Data generates the accessors, equals, hashCode and toString for these three fields.
 */
package com.garneno.wotu.jdbc.test;

import lombok.Data;

@Data
public class QueryTestVO {
    Long id;
    String dict_code;
    String dict_name;
}
