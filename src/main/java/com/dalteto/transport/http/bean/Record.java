/*
 * Pairs a delivery record (vehicle, order number, start time, site, grade) with a second set of
 * adjust-prefixed values for the same five fields, plus a volume, a status code and an invoice id.
 * Every field is a String except square and status. The accessors copy values in and out without
 * relating the original fields to their adjusted counterparts.
 */
package com.dalteto.transport.http.bean;

public class Record {
	private String carnum;
	private String ordernum;
	private String starttime;
	private String site;
	private String grade;
	/**
	 * Each adjust field is stored apart from its unprefixed partner; setting adjustGrade, for
	 * example, leaves grade untouched, so both values stay readable after an adjustment.
	 */
	private String adjustOrdernum;
	private String adjustSite;
	private String adjustGrade;
	private String adjustCarnum;
	private String adjustStarttime;
	private float square; //视察方量
	/**
	 * Defaults to 0, the first listed code, so a Record never given a status reads as that first
	 * state; values outside 0 to 3 are stored as given.
	 */
	private int status;  //调级单状态 0 未调级 1 调整中 2 已调整 3 过期单
	private String invoiceid;
	
	public String getInvoiceid() {
		return invoiceid;
	}
	public void setInvoiceid(String invoiceid) {
		this.invoiceid = invoiceid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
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
	public float getSquare() {
		return square;
	}
	public void setSquare(float square) {
		this.square = square;
	}
	
	
}
