/*
 * Value object carrying a latitude, longitude and integer state through plain getters and setters,
 * with no checks.
 */
package com.dalteto.transport.event;

public class GpsUpdateEvent {
    private double lat;
    private double lng;
    private int state;
    
    public double getLat() {
        return lat;
    }
    
    public void setLat(double lat) {
        this.lat = lat;
    }
    
    public double getLng() {
        return lng;
    }
    
    public void setLng(double lng) {
        this.lng = lng;
    }
    
    public int getState() {
        return state;
    }
    
    public void setState(int state) {
        this.state = state;
    }
}
