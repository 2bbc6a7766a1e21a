/*
 * Ratio table column: a string id and a column name, with getters only.
 */
package com.dalteto.transport.http.bean;

/**
 * 配比表的列
 */
public class Peibiform {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
