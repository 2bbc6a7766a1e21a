/*
 * Serializable, mutable holder of twelve fields, reached only through plain getters and setters.
 * The float and pumptype fields are declared after the accessors, which changes nothing, since
 * Java resolves fields by name whatever their place in the class body.
 */
package com.dalteto.transport.http.bean;

import java.io.Serializable;

/**
 * 司机发货单
 */

public class DriverInvoice implements Serializable{


    /**
     * With no serialVersionUID declared, the JVM computes one from the class shape, so adding,
     * removing or retyping a field changes it and earlier serialized instances no longer
     * deserialize into this class.
     */
    private String invoicenum;
    private String ordernum;
    private int site_id;
    private String site;
    private String parts;
    private String grade;
    /**
     * status is an int whose values are not interpreted anywhere in this class; it defaults to 0.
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

    /**
     * square, countsquare, refusesquare and sign_square are independent floats; none is computed
     * from another here, so they hold only what callers set.
     */
    private float square;
    private float countsquare;
    private float refusesquare;
    private String pumptype;
    private float sign_square;
}
