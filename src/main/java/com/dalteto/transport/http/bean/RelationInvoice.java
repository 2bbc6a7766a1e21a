/*
 * Carries one invoice's identifying values, its key, vehicle, invoice number, order number, site,
 * grade, start time and structural part, all as Strings. Accessors store and return values
 * unchanged. The key is a String, as in Record and Squares, so joining it against int ids
 * elsewhere needs parsing.
 */
package com.dalteto.transport.http.bean;

public class RelationInvoice {
	private String invoiceid;  //磅单主键id
	private String carnum; //车牌照
	private String invoicenum; //磅单编号
	private String ordernum; //订单号
	private String site; //工地名
	private String grade; //强度
	private String starttime;  //磅单开始时间
	private String parts; //结构部位
	
	
	public String getInvoicenum() {
		return invoicenum;
	}
	public void setInvoicenum(String invoicenum) {
		this.invoicenum = invoicenum;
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
	public String getInvoiceid() {
		return invoiceid;
	}
	public void setInvoiceid(String invoiceid) {
		this.invoiceid = invoiceid;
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

	public String getParts() {
		return parts;
	}
	public void setParts(String parts) {
		this.parts = parts;
	}
	
	
	
}
