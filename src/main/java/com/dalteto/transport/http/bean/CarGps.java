/*
 * Read-only vehicle position record holding Baidu latitude/longitude, plate number and state. Only
 * the plate number has a setter.
 */
package com.dalteto.transport.http.bean;

/**
 * 车辆GPS信息（百度坐标）
 */
public class CarGps {
    private double blat;
    private double blng;
    private String carNum;
    private int state;

    public double getBlat() {
        return blat;
    }

    public double getBlng() {
        return blng;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public int getState() {
        return state;
    }
}
