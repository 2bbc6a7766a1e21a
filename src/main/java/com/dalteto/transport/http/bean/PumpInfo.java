/*
 * Carries three strings, a vehicle plate, a location and an order number. Its plain accessors
 * store whatever they are given, null included, and unlike Project it does not implement
 * Serializable.
 */
package com.dalteto.transport.http.bean;

public class PumpInfo {
	private String car_num; //车牌号
	private String site; //地点
	private String ordernum; //单号
	public String getCar_num() {
		return car_num;
	}
	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	
	
}
