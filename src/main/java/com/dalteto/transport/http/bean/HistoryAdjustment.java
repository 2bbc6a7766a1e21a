/*
 * Mutable record with the same current and adjust-prefixed field pairs as ExamineInvoice, plus an
 * int sign_status. It is not Serializable and shares no type with ExamineInvoice, so moving data
 * between them means copying each field through getters and setters.
 */
package com.dalteto.transport.http.bean;

/**
 * 历史调整记录
 */

public class HistoryAdjustment {
    private String invoiceid;
    private String carnum;
    private String ordernum;
    /**
     * starttime is a String, as in ExamineInvoice, whereas Invoices holds it as a long.
     */
    private String starttime;
    private String site;
    private String grade;
    private int adjust_mode;
    /**
     * sign_status and adjust_mode are primitive ints that default to 0, so an unset status cannot
     * be told from a status of 0.
     */
    private int sign_status;

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public int getSign_status() {
        return sign_status;
    }

    public void setSign_status(int sign_status) {
        this.sign_status = sign_status;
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

    /**
     * The adjust fields are declared after their accessors, which Java allows. They still start as
     * null, and each mirrors one current field above, with no check that the two differ.
     */
    private String adjustOrdernum;
    private String adjustSite;
    private String adjustGrade;
    private String adjustCarnum;
    private String adjustStarttime;
}
