/*
 * Mutable task record that carries every field DriverInvoice has, with the same names and types,
 * plus car, pump and sign statuses and total counters. It neither extends nor references
 * DriverInvoice, so converting between the two means copying each shared field through its getter
 * and setter. Unlike DriverInvoice, it does not implement Serializable.
 */
package com.dalteto.transport.http.bean;

/**
 * 司机任务
 */

public class DriverTask {


    /**
     * These first twelve fields start as empty strings or zero instead of null, so their getters
     * return "" or 0 on a fresh object; a setter can still store null, which the getter then
     * returns.
     */
    private String invoicenum = "" ;
    private String site = "" ;
    private String parts= "";
    private String grade= "";
    private float square=0.0f;
    private String car_status = "";
    private long on_time = 0L;
    /**
     * total_car and not_sign are ints and total_square is a float; none of the three is derived
     * from other fields here, so each holds only what a setter last assigned.
     */
    private int total_car = 0;
    private String pump_status = "";
    /**
     * sign_status is a String here, whereas HistoryAdjustment and Invoices keep sign_status as an
     * int.
     */
    private String sign_status = "";
    private float total_square = 0.0f;
    private int not_sign = 0;
    /**
     * From here on, fields take Java defaults: carnum, ordernum and pumptype start as null and the
     * numbers as 0, so callers that format them must handle null.
     */
    private String carnum;
    private String ordernum;
    private int site_id;
    private float countsquare;
    private float refusesquare;
    private String pumptype;
    private float sign_square;
    /**
     * status is an int kept apart from the String car_status, pump_status and sign_status fields,
     * and nothing here keeps them in step.
     */
    private int status;

    public String getInvoicenum() {
        return invoicenum;
    }

    public void setInvoicenum(String invoicenum) {
        this.invoicenum = invoicenum;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public int getSite_id() {
        return site_id;
    }

    public void setSite_id(int site_id) {
        this.site_id = site_id;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getParts() {
        return parts;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }


    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getSquare() {
        return square;
    }

    public void setSquare(float square) {
        this.square = square;
    }

    public float getCountsquare() {
        return countsquare;
    }

    public void setCountsquare(float countsquare) {
        this.countsquare = countsquare;
    }

    public float getRefusesquare() {
        return refusesquare;
    }

    public void setRefusesquare(float refusesquare) {
        this.refusesquare = refusesquare;
    }

    public String getPumptype() {
        return pumptype;
    }

    public void setPumptype(String pumptype) {
        this.pumptype = pumptype;
    }

    public float getSign_square() {
        return sign_square;
    }

    public void setSign_square(float sign_square) {
        this.sign_square = sign_square;
    }

    public String getCar_status() {
        return car_status;
    }

    public void setCar_status(String car_status) {
        this.car_status = car_status;
    }

    public long getOn_time() {
        return on_time;
    }

    public void setOn_time(long on_time) {
        this.on_time = on_time;
    }

    public int getTotal_car() {
        return total_car;
    }

    public void setTotal_car(int total_car) {
        this.total_car = total_car;
    }

    public String getPump_status() {
        return pump_status;
    }

    public void setPump_status(String pump_status) {
        this.pump_status = pump_status;
    }

    public String getSign_status() {
        return sign_status;
    }

    public void setSign_status(String sign_status) {
        this.sign_status = sign_status;
    }

    public float getTotal_square() {
        return total_square;
    }

    public void setTotal_square(float total_square) {
        this.total_square = total_square;
    }

    public int getNot_sign() {
        return not_sign;
    }

    public void setNot_sign(int not_sign) {
        this.not_sign = not_sign;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

}
