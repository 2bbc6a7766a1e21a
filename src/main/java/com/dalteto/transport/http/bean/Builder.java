/*
 * Holds one mutable String that stays null until setBuilder assigns it.
 */
package com.dalteto.transport.http.bean;

/**
 * 施工单位
 */

public class Builder {

    private String builder;

    public String getBuilder() {
        return builder;
    }

    public void setBuilder(String builder) {
        this.builder = builder;
    }
}
