/*
 * Two query kinds for getToDoBills: pending to-do items or already-handled ones.
 */
package com.garneno.wotu.camunda.bpm.vo;

public enum CustomQueryType {
    Todo,           //待办
    Completion      //已办
}
