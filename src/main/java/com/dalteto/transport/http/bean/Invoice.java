/*
 * Serializable flat record of 28 fields that sets id, car, driver, volume and time fields beside
 * order-prefixed and stuff-prefixed fields. Every field is private and reached only through a
 * matching getter and setter. Nothing is computed, validated or cross-checked, so whoever fills
 * the object must keep related volumes and statuses consistent.
 */
package com.dalteto.transport.http.bean;

import java.io.Serializable;

/**
 * 签收单bean类
 */

public class Invoice implements Serializable{


    /**
     * No serialVersionUID is declared, so the JVM derives one from the field layout; adding,
     * removing or retyping any of these fields makes earlier serialized forms unreadable.
     */
    private String invoiceid;
    /**
     * site_id is a String and userid an int here, while Contract stores userid as a String and
     * DriverInvoice stores site_id as an int, so copying between them needs conversion.
     */
    private String site_id;
    private int userid;
    private int stuffid;
    private int status;
    /**
     * starttime, signtime, createtime and updatetime are longs that default to 0, so a 0 reading
     * cannot be told apart from a value that was never set.
     */
    private long starttime;
    /**
     * square, countsquare, ordersquare, stuffsquare and refusesquare are separate floats, and none
     * is summed or derived from another in this class.
     */
    private float square;
    private float countsquare;
    private String carnum;
    private String driver;
    private long signtime;
    private long createtime;
    private long updatetime;
    private String ordernum;
    private float ordersquare;
    private String parts;
    private String grade;
    private String slump;
    private String pumptype;
    /**
     * orderstatus and status are ints, but stuffstatus is declared float, so its getter and setter
     * take and return float values.
     */
    private int orderstatus;
    private float stuffsquare;
    private float stuffstatus;
    /**
     * The String fields from stuffdes to reason default to null, like every other String here, so
     * callers that display them must handle null.
     */
    private String stuffdes;
    private String orderrequirement;
    private String company;
    private String reason;
    private float refusesquare;
    /**
     * invoicenum is kept apart from invoiceid, and nothing in this class ties the two together.
     */
    private String invoicenum;

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getStuffid() {
        return stuffid;
    }

    public void setStuffid(int stuffid) {
        this.stuffid = stuffid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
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

    public long getSigntime() {
        return signtime;
    }

    public void setSigntime(long signtime) {
        this.signtime = signtime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public float getOrdersquare() {
        return ordersquare;
    }

    public void setOrdersquare(float ordersquare) {
        this.ordersquare = ordersquare;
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

    public String getSlump() {
        return slump;
    }

    public void setSlump(String slump) {
        this.slump = slump;
    }

    public String getPumptype() {
        return pumptype;
    }

    public void setPumptype(String pumptype) {
        this.pumptype = pumptype;
    }

    public int getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(int orderstatus) {
        this.orderstatus = orderstatus;
    }

    public float getStuffsquare() {
        return stuffsquare;
    }

    public void setStuffsquare(float stuffsquare) {
        this.stuffsquare = stuffsquare;
    }

    public float getStuffstatus() {
        return stuffstatus;
    }

    /**
     * Because the field is a float, this setter accepts fractional values such as 1.5f, unlike the
     * int status setters.
     */
    public void setStuffstatus(float stuffstatus) {
        this.stuffstatus = stuffstatus;
    }

    public String getStuffdes() {
        return stuffdes;
    }

    public void setStuffdes(String stuffdes) {
        this.stuffdes = stuffdes;
    }

    public String getOrderrequirement() {
        return orderrequirement;
    }

    public void setOrderrequirement(String orderrequirement) {
        this.orderrequirement = orderrequirement;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public float getRefusesquare() {
        return refusesquare;
    }

    public void setRefusesquare(float refusesquare) {
        this.refusesquare = refusesquare;
    }

    public String getInvoicenum() {
        return invoicenum;
    }

    public void setInvoicenum(String invoicenum) {
        this.invoicenum = invoicenum;
    }
}
