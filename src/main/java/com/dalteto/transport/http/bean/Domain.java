package com.dalteto.transport.http.bean;

/**
 * 站点
 */
public class Domain {
    private String domain;
    private String name;

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return name;
    }
}
