/*
 * Read-only project progress option holding an int id and its progress text.
 */
package com.dalteto.transport.http.bean;

/**
 * 工程进度
 */
public class Progress {
    private int id;
    private String job_progress;

    public int getId() {
        return id;
    }

    public String getJob_progress() {
        return job_progress;
    }
}
