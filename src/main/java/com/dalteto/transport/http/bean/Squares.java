/*
 * Holds volume figures for one invoice: a weighing-room suggestion, an invalid amount and an
 * adjusted amount, plus an adjustment status and the related order, invoice and site keys. The
 * three volumes are independent floats. Nothing here derives adjust_square from the other two or
 * checks them against adjust_status.
 */
package com.dalteto.transport.http.bean;

public class Squares {
	private String orderid;
	private String invoiceid;
	private String site;
	private float weigh_square; //磅房建议方量
	private float invalid_square; //无效方量
	private float adjust_square; //调整后方量
	/**
	 * Defaults to 0, and the setter accepts any int.
	 */
	private int adjust_status; //调整状态
	public String getInvoiceid() {
		return invoiceid;
	}
	public void setInvoiceid(String invoiceid) {
		this.invoiceid = invoiceid;
	}

	public float getWeigh_square() {
		return weigh_square;
	}
	public void setWeigh_square(float weigh_square) {
		this.weigh_square = weigh_square;
	}
	public float getInvalid_square() {
		return invalid_square;
	}
	public void setInvalid_square(float invalid_square) {
		this.invalid_square = invalid_square;
	}
	public float getAdjust_square() {
		return adjust_square;
	}
	public void setAdjust_square(float adjust_square) {
		this.adjust_square = adjust_square;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public int getAdjust_status() {
		return adjust_status;
	}
	public void setAdjust_status(int adjust_status) {
		this.adjust_status = adjust_status;
	}

}
