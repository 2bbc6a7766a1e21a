/*
 * Serializable summary record of fourteen fields: ids and names as Strings, times as longs,
 * statuses and mode as ints, and one float weigh_square. Fields are only stored and returned; no
 * method derives one from another or validates any value.
 */
package com.dalteto.transport.http.bean;

import java.io.Serializable;

/**
 * 签收单主要内容
 */

public class Invoices implements Serializable {


    /**
     * No serialVersionUID is declared, so the computed default changes whenever a field is added,
     * removed or retyped, and older serialized forms then fail to load.
     */
    private String invoiceid;
    private String carnum;
    private String driver;
    /**
     * starttime and return_time are longs that default to 0, while ExamineInvoice and
     * HistoryAdjustment hold starttime as a String, so values passing between them need
     * conversion.
     */
    private long starttime;
    private long return_time;
    private String ordernum;
    private String grade;
    private String site;
    private String parts;
    private String phbh;
    /**
     * adjust_status and adjust_mode are separate ints, and nothing here keeps them consistent with
     * each other.
     */
    private int adjust_status;
    private float weigh_square;
    /**
     * adjust_mode and sign_status share one declaration but are two independent int fields, each
     * defaulting to 0 with its own getter and setter.
     */
    private int adjust_mode, sign_status;

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getReturn_time() {
        return return_time;
    }

    public void setReturn_time(long return_time) {
        this.return_time = return_time;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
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

    public String getPhbh() {
        return phbh;
    }

    public void setPhbh(String phbh) {
        this.phbh = phbh;
    }

    public int getAdjust_status() {
        return adjust_status;
    }

    public void setAdjust_status(int adjust_status) {
        this.adjust_status = adjust_status;
    }

    public float getWeigh_square() {
        return weigh_square;
    }

    public void setWeigh_square(float weigh_square) {
        this.weigh_square = weigh_square;
    }

    public int getAdjust_mode() {
        return adjust_mode;
    }

    public void setAdjust_mode(int adjust_mode) {
        this.adjust_mode = adjust_mode;
    }

    public int getSign_status() {
        return sign_status;
    }

    public void setSign_status(int sign_status) {
        this.sign_status = sign_status;
    }
}
