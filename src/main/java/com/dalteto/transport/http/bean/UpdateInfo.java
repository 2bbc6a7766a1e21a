/*
 * Read-only update descriptor holding a data string, an int version code, a version name and a
 * description.
 */
package com.dalteto.transport.http.bean;

/**
 * 新版本信息
 */
public class UpdateInfo {
    private String data;
    private int version;
    private String version_name;
    private String description;

    public String getData() {
        return data;
    }

    public int getVersion() {
        return version;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getDescription() {
        return description;
    }
}
