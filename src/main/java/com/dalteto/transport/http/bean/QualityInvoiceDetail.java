/*
 * Groups the parts of one invoice detail: a single Invoices and Squares object plus arrays of
 * Peibi and Peibiform entries. The getters return the stored array references themselves, so
 * changing an element through a returned array changes this object's content.
 */
package com.dalteto.transport.http.bean;

public class QualityInvoiceDetail {
	private Invoices invoices; //磅单基本信息
	private Squares squares; //磅单方量信息
	private Peibi[] peibi; //磅单配比
	private Peibiform[] peibiform; //磅单配比表
	
	public Invoices getInvoices() {
		return invoices;
	}
	public void setInvoices(Invoices invoices) {
		this.invoices = invoices;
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
