/*
 * Holds one domain name; toString returns it, so it displays directly wherever it is shown as
 * text.
 */
package com.dalteto.transport.http.bean;

/**
 * 站点
 */
public class Domain {
    private String domain;

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return domain;
    }
}
