/*
 * Holds one configuration value as a string, with a getter only.
 */
package com.dalteto.transport.http.bean;

/**
 * 配置项
 */
public class Config {
    private String val;

    public String getVal() {
        return val;
    }
}
