/*
 * A single method contract for listing bills, with the kind of query chosen by a CustomQueryType.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.CustomQueryField;
import com.garneno.wotu.camunda.bpm.vo.CustomQueryType;

import java.util.List;

public interface ICustomToDoList {
    /**
     * Returns a raw List, so callers must know the element type.
     */
    public List getToDoBills(CustomQueryType queryType, String variableName, String value, List<String> param, List<CustomQueryField> customQueryFields);
}
