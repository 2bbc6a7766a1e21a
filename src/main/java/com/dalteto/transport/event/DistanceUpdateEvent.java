/*
 * Carries three integers to its receivers: total distance, distance left and per_int, each written
 * and read through plain setters and getters.
 */
package com.dalteto.transport.event;

public class DistanceUpdateEvent {
    private int distance_total;
    private int distance_left;
    private int per_int;
    
    public int getDistance_total() {
        return distance_total;
    }
    
    public void setDistance_total(int distance_total) {
        this.distance_total = distance_total;
    }
    
    public int getDistance_left() {
        return distance_left;
    }
    
    public void setDistance_left(int distance_left) {
        this.distance_left = distance_left;
    }
    
    public int getPer_int() {
        return per_int;
    }
    
    public void setPer_int(int per_int) {
        this.per_int = per_int;
    }
}
