/*
 * Groups one Invoices, one NewInvoices, one Squares and arrays of Peibi and Peibiform into a
 * single object, all null until set.
 */
package com.dalteto.transport.http.bean;

/**
 * 指定签收单的调整详情
 */

public class ExamineInvoiceDetail {


    private Invoices invoices;
    private NewInvoices newinvoices;
    private Squares squares;
    private Peibi[] peibi;
    private Peibiform[] peibiform;

    public Invoices getInvoices() {
        return invoices;
    }

    public void setInvoices(Invoices invoices) {
        this.invoices = invoices;
    }

    public NewInvoices getNewinvoices() {
        return newinvoices;
    }

    public void setNewinvoices(NewInvoices newinvoices) {
        this.newinvoices = newinvoices;
    }

    public Squares getSquares() {
        return squares;
    }

    public void setSquares(Squares squares) {
        this.squares = squares;
    }

    public Peibi[] getPeibi() {
        return peibi;
    }

    /**
     * The setter keeps the caller's array reference rather than a copy, so later changes to that
     * array, or to the one the getter returns, show through this object.
     */
    public void setPeibi(Peibi[] peibi) {
        this.peibi = peibi;
    }

    public Peibiform[] getPeibiform() {
        return peibiform;
    }

    public void setPeibiform(Peibiform[] peibiform) {
        this.peibiform = peibiform;
    }
}
