/*
 * One ratio table entry: a string id and its string value, with a getter and setter for each.
 */
package com.dalteto.transport.http.bean;

/**
 * 配比表中的一项
 */
public class Item {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
