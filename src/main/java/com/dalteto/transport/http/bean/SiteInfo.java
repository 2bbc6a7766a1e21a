/*
 * Read-only site coordinate pair holding a latitude and a longitude as doubles.
 */
package com.dalteto.transport.http.bean;

/**
 * 站点坐标
 */
public class SiteInfo {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
