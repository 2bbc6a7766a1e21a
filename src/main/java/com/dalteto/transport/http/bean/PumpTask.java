/*
 * Holds one pump order as a mutable bean: who ordered it for which site and contract, the concrete
 * requirements, the pump selection, a status code and timestamps. The accessors only copy values
 * in and out. None of them checks status against the listed codes, parses pumpidall, or links
 * square to real_square. The fields match SiteTodayTask, but the status comments differ: here 2
 * means acceptance failed, and there it means construction is done.
 */
package com.dalteto.transport.http.bean;

public class PumpTask {
  private int orderid; //主键
  private int site_id;  //工地编码
  private int userid;  // 用户编码
  private String ordernum;  // 单号
  private String contractnum; //合同编号
  private long ordertime;  // 下单时间
  /**
   * A float keeps about 7 significant digits, so 12.35 is stored as the nearest binary value
   * (about 12.3500004), and sums of many volumes can drift; real_square uses the same type.
   */
  private float square;  //地坪方量
  private String parts; // 结构部位
  private String grade; //混凝土强度
  private String slump; //坍落度
  private String pumptype; // 泵车类型
  /**
   * A single String; nothing here parses it, so any list structure inside it is built and split by
   * callers.
   */
  private String pumpidall; // 泵车id列表
  /**
   * A bare int: setStatus accepts any value, so codes outside 0 to 2 pass through unchanged.
   */
  private int status; //0等待接受 1表示已经接受  2表示接受失败
  private String requirement; // 特殊要求
  private String remarks; // 备注
  private long createtime; //创建时间
  private long audittime;  // 施工时间
  private String company; // 服务安装公司
  /**
   * An int key, while contractnum above is free text; the two are set separately and never
   * cross-checked here.
   */
  private int contractid; //合同id
  private float real_square; //实际地坪方量
  
  
	public int getOrderid() {
	return orderid;
}
public void setOrderid(int orderid) {
	this.orderid = orderid;
}
public int getSite_id() {
	return site_id;
}
public void setSite_id(int site_id) {
	this.site_id = site_id;
}
public int getUserid() {
	return userid;
}
public void setUserid(int userid) {
	this.userid = userid;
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
public long getOrdertime() {
	return ordertime;
}
public void setOrdertime(long ordertime) {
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

public String getCompany() {
	return company;
}
public void setCompany(String company) {
	this.company = company;
}
public int getContractid() {
	return contractid;
}
public void setContractid(int contractid) {
	this.contractid = contractid;
}
public float getReal_square() {
	return real_square;
}
public void setReal_square(float real_square) {
	this.real_square = real_square;
}


}
