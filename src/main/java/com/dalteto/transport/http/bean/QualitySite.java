/*
 * Holds an order-and-site row in which nearly every value, ids and timestamps included, is a
 * String, while square, real_square and status stay numeric. Most String fields are explicitly
 * initialised to null, the same as Java's default. pumptype, tgl_status, short_site and site have
 * no initialiser and also start as null. Accessors store and return values unchanged. Code moving
 * data in from PumpTask or SiteTodayTask, whose matching fields are int or long, must convert
 * those values itself.
 */
package com.dalteto.transport.http.bean;

public class QualitySite {
	/**
	 * A String, whereas PumpTask and SiteTodayTask keep orderid as int; a blank or non-numeric
	 * value is accepted here and only fails when a caller parses it.
	 */
	private String orderid = null;
	private String userid = null;
	private String site_id = null;
	private String ordernum = null;
	private String contractnum = null;
	/**
	 * Times in this bean are text in whatever format the producer wrote; nothing here checks them,
	 * and a string comparison orders them by characters, not by time.
	 */
	private String ordertime = null;
	/**
	 * Like real_square below, it defaults to 0.0, so an unset volume cannot be told apart from an
	 * actual zero.
	 */
	private float square;
	private String parts = null;
	private String grade = null;
	private String slump = null;
	private String pumptype;
	private String pumpidall = null;
	/**
	 * An int that defaults to 0, while tgl_status below is a String; the two are independent
	 * fields and neither setter touches the other.
	 */
	private int status;
	private String requirement = null;
	private String remarks = null;
	private String createtime = null;
	private String updatetime = null;
	private String audittime = null;
	private String company = null;
	private String contractid = null;
	private float real_square;
	private String tgl_status;
	/**
	 * The short and long site names are kept side by side; setting one leaves the other as it was.
	 */
	private String short_site; //短的工地名
	private String site;  //长的工地名
		
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSite_id() {
		return site_id;
	}
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getContractnum() {
		return contractnum;
	}
	public void setContractnum(String contractnum) {
		this.contractnum = contractnum;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public float getSquare() {
		return square;
	}
	public void setSquare(float square) {
		this.square = square;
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
	public String getSlump() {
		return slump;
	}
	public void setSlump(String slump) {
		this.slump = slump;
	}
	
	public String getPumptype() {
		return pumptype;
	}
	public void setPumptype(String pumptype) {
		this.pumptype = pumptype;
	}
	public String getPumpidall() {
		return pumpidall;
	}
	public void setPumpidall(String pumpidall) {
		this.pumpidall = pumpidall;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRequirement() {
		return requirement;
	}
	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getAudittime() {
		return audittime;
	}
	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getContractid() {
		return contractid;
	}
	public void setContractid(String contractid) {
		this.contractid = contractid;
	}
	public float getReal_square() {
		return real_square;
	}
	public void setReal_square(float real_square) {
		this.real_square = real_square;
	}
	public String getTgl_status() {
		return tgl_status;
	}
	public void setTgl_status(String tgl_status) {
		this.tgl_status = tgl_status;
	}
	public String getShort_site() {
		return short_site;
	}
	public void setShort_site(String short_site) {
		this.short_site = short_site;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	
	
}
