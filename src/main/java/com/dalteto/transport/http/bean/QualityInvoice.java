/*
 * Read-only quality inspection invoice row: invoice id and number, vehicle plate, long start time,
 * site, parts and grade. There are no setters, so the values are fixed once an instance is filled.
 */
package com.dalteto.transport.http.bean;

/**
 * 质检签收单
 */
public class QualityInvoice {
    private String invoiceid;
    private String invoicenum;
    private String carnum;
    private long starttime;
    private String site;
    private String parts;
    private String grade;

    public String getInvoiceid() {
        return invoiceid;
    }

    public String getInvoicenum() {
        return invoicenum;
    }

    public String getCarnum() {
        return carnum;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getSite() {
        return site;
    }

    public String getParts() {
        return parts;
    }

    public String getGrade() {
        return grade;
    }
}
