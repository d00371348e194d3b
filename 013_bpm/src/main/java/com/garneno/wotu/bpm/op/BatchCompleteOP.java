/*
 * Holds a list of task ids with one shared variable map; Lombok @Data generates the accessors.
 */
package com.garneno.wotu.bpm.op;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class BatchCompleteOP implements Serializable {
    List<String> taskIds;
    Map<String,Object> vals;
}
