/*
 * Serializable record that pairs five current values (order number, site, grade, car number, start
 * time) with five adjust-prefixed counterparts, plus an id and an int adjust_mode. The pairs are
 * independent fields: no method compares them or copies one into the other, so the caller fills
 * both sides.
 */
package com.dalteto.transport.http.bean;

import java.io.Serializable;

/**
 * 待审核任务
 */

public class ExamineInvoice implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class structure, and any
     * field change breaks reading of previously serialized instances.
     */
    private String invoiceid;
    private String carnum;
    private String ordernum;
    /**
     * starttime and adjustStarttime are Strings here, while Invoices stores starttime as a long,
     * so moving a value across needs explicit conversion and an agreed format.
     */
    private String starttime;
    private String site;
    private String grade;
    /**
     * adjust_mode is a primitive int, so an unset mode reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int adjust_mode;

    private String adjustOrdernum;
    private String adjustSite;
    private String adjustGrade;
    private String adjustCarnum;
    private String adjustStarttime;

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public int getAdjust_mode() {
        return adjust_mode;
    }

    public void setAdjust_mode(int adjust_mode) {
        this.adjust_mode = adjust_mode;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getAdjustOrdernum() {
        return adjustOrdernum;
    }

    public void setAdjustOrdernum(String adjustOrdernum) {
        this.adjustOrdernum = adjustOrdernum;
    }

    public String getAdjustSite() {
        return adjustSite;
    }

    public void setAdjustSite(String adjustSite) {
        this.adjustSite = adjustSite;
    }

    public String getAdjustGrade() {
        return adjustGrade;
    }

    public void setAdjustGrade(String adjustGrade) {
        this.adjustGrade = adjustGrade;
    }

    public String getAdjustCarnum() {
        return adjustCarnum;
    }

    public void setAdjustCarnum(String adjustCarnum) {
        this.adjustCarnum = adjustCarnum;
    }

    public String getAdjustStarttime() {
        return adjustStarttime;
    }

    public void setAdjustStarttime(String adjustStarttime) {
        this.adjustStarttime = adjustStarttime;
    }
}
