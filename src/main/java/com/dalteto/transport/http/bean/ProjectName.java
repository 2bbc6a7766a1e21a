/*
 * Holds a single project name string, with a getter only.
 */
package com.dalteto.transport.http.bean;

/**
 * 工程名称
 */
public class ProjectName {
    private String project_name;

    public String getProject_name() {
        return project_name;
    }
}
