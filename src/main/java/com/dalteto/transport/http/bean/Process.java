/*
 * One process record: an action string and a long timestamp, read-only.
 */
package com.dalteto.transport.http.bean;

/**
 * 流程记录
 */
public class Process {
    private String action;
    private long time;

    public String getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }
}
