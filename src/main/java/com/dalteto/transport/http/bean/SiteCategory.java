/*
 * Site category option: an int id and a type name, with a getter and setter for each and no
 * checks.
 */
package com.dalteto.transport.http.bean;

/**
 * 工程类型
 */
public class SiteCategory {
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
