/*
 * Holds one sub-part of an order: its own id, the parent order id and number, planned and real
 * volume, structural part, grade and slump, a status code and two long timestamps. The accessors
 * only copy values. status can therefore hold values beyond the four listed, and the volumes keep
 * float precision.
 */
package com.dalteto.transport.http.bean;

/*
 * JSONObject分包告知对象
 */
public class Stuff {
    private String stuffid; 
	/**
	 * Kept apart from ordernum at the end of the field list; the two are set independently and
	 * never checked against each other.
	 */
	private String orderid;
	private float square;
	private float real_square;
	private String parts;
	private String grade;
	private String slump;
	/**
	 * Defaults to 0, the first listed code, so a newly created Stuff reads as not accepted until
	 * setStatus is called.
	 */
	private int status; //状态位,0表示非接受，1表示接受，2表示开始施工 3表示取消
	private long createtime;
	private long audittime;
	private String ordernum;

	public String getStuffid() {
		return stuffid;
	}
	public void setStuffid(String stuffid) {
		this.stuffid = stuffid;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public float getSquare() {
		return square;
	}
	public void setSquare(float square) {
		this.square = square;
	}
	public float getReal_square() {
		return real_square;
	}
	public void setReal_square(float real_square) {
		this.real_square = real_square;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	
	public long getAudittime() {
		return audittime;
	}
	public void setAudittime(long audittime) {
		this.audittime = audittime;
	}
}
