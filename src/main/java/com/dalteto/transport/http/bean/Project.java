/*
 * Holds one construction project's record as plain mutable JavaBean state: identity and grid keys,
 * the organisations and people involved with their phone numbers, area, funds, location and audit
 * stamps. It has no logic beyond paired get/set accessors. No setter checks or converts its
 * argument, so null, empty or negative values are stored exactly as given. Only the implicit
 * no-argument constructor exists, so every field starts at the Java default (null, 0 or 0.0)
 * except job_progressid. The class is Serializable with no declared serialVersionUID, so the JVM
 * derives one from the class shape; adding, removing or retyping a field changes it, and instances
 * serialized earlier no longer read back.
 */
package com.dalteto.transport.http.bean;

import java.io.Serializable;

/**
 * 项目 Entity
 */
public class Project implements Serializable {
    /**
     * An int, so ids above 2,147,483,647 cannot be held; a new instance reports 0 until setId is
     * called.
     */
    private int id;  // 主键id
    /**
     * Held as a String here, while PumpTask and SiteTodayTask keep a field of the same name as
     * int, so copying between them needs parsing.
     */
    private String site_id;  // 工地编码
    private String  project_name; //项目名称
    /**
     * Stored independently of grid below; setting one never updates the other, so callers keep the
     * pair consistent themselves.
     */
    private int grid_id; //网格id
    private String construction_organization_site;  //施工单位工地
    private String construction_organization; //施工法定代表人
    private String  builder_site; //建设单位工地
    private String builder;  //建设法定代表人
    /**
     * A long holds whole numbers only, so a fractional area must be cast or rounded before
     * setSquare; the task beans in this package use float for their square fields.
     */
    private long square; //占地面积
    private String legal_person; //项目法定代表人
    private String project_site; //项目地址
    /**
     * An int, so amounts above 2,147,483,647 do not fit, and casting a wider value down wraps it.
     */
    private int funds; //建设经费
    private int project_property; //项目属性
    private String pm; //项目经理
    /**
     * Starts at -1 instead of the default 0, so a Project created without calling
     * setJob_progressid reports -1. Like grid_id and grid, it is not kept in step with
     * job_progress.
     */
    private int job_progressid = -1; //对应projectprogress下的id
    private String pm_phone; //项目经理电话
    private String supply_company; //供应公司
    private String worker; //搅拌车司机
    private String worker_phone; //司机电话
    private int site_category; //工地种类
    /**
     * A String, unlike the int create_userid and update_userid below, so the two kinds of user
     * reference cannot be compared without conversion.
     */
    private String user_id; //签约人
 	private String phone;  // 签约人电话
    private String receiving_clerk; //收货员
    private String owner; //甲方负责人
    private String receiving_phone; //收货员电话
    private String owner_phone; //甲方负责人电话
    private String contact; //现场联系人
    private String contact_phone; //现场联系人电话
    /**
     * Numeric stamps here, whereas QualitySite carries createtime and updatetime as Strings, so
     * values moving between the two beans need converting.
     */
    private long createtime;  // 添加时间
    private long updatetime;  // 修改时间
    private String domain; //所属域
    /**
     * Both coordinates default to 0.0, so a project whose location was never set reads as latitude
     * 0, longitude 0 rather than as absent.
     */
    private double lon; //经度
    private double lat; //纬度
    private int create_userid;  // 创建人
    private int update_userid;  // 修改人
    private String grid; //网格
    private String job_progress; //工程进度
    private String type;  // 类型

    
    
	/**
	 * Accessor names keep the field underscores (getSite_id, getPm_phone), so JavaBeans
	 * introspection exposes properties spelled exactly like the fields; renaming a method renames
	 * the property that any introspecting mapper sees.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSite_id() {
		return site_id;
	}
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public int getGrid_id() {
		return grid_id;
	}
	public void setGrid_id(int grid_id) {
		this.grid_id = grid_id;
	}
	public String getConstruction_organization_site() {
		return construction_organization_site;
	}
	public void setConstruction_organization_site(
			String construction_organization_site) {
		this.construction_organization_site = construction_organization_site;
	}
	public String getConstruction_organization() {
		return construction_organization;
	}
	public void setConstruction_organization(String construction_organization) {
		this.construction_organization = construction_organization;
	}
	public String getBuilder_site() {
		return builder_site;
	}
	public void setBuilder_site(String builder_site) {
		this.builder_site = builder_site;
	}
	public String getBuilder() {
		return builder;
	}
	public void setBuilder(String builder) {
		this.builder = builder;
	}
	public long getSquare() {
		return square;
	}
	public void setSquare(long square) {
		this.square = square;
	}
	public String getLegal_person() {
		return legal_person;
	}
	public void setLegal_person(String legal_person) {
		this.legal_person = legal_person;
	}
	public String getProject_site() {
		return project_site;
	}
	public void setProject_site(String project_site) {
		this.project_site = project_site;
	}
	public int getFunds() {
		return funds;
	}
	public void setFunds(int funds) {
		this.funds = funds;
	}
	public int getProject_property() {
		return project_property;
	}
	public void setProject_property(int project_property) {
		this.project_property = project_property;
	}
	public String getPm() {
		return pm;
	}
	public void setPm(String pm) {
		this.pm = pm;
	}
	public int getJob_progressid() {
		return job_progressid;
	}
	public void setJob_progressid(int job_progressid) {
		this.job_progressid = job_progressid;
	}
	public String getPm_phone() {
		return pm_phone;
	}
	public void setPm_phone(String pm_phone) {
		this.pm_phone = pm_phone;
	}
	public String getSupply_company() {
		return supply_company;
	}
	public void setSupply_company(String supply_company) {
		this.supply_company = supply_company;
	}
	public String getWorker() {
		return worker;
	}
	public void setWorker(String worker) {
		this.worker = worker;
	}
	public String getWorker_phone() {
		return worker_phone;
	}
	public void setWorker_phone(String worker_phone) {
		this.worker_phone = worker_phone;
	}
	public int getSite_category() {
		return site_category;
	}
	public void setSite_category(int site_category) {
		this.site_category = site_category;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getReceiving_clerk() {
		return receiving_clerk;
	}
	public void setReceiving_clerk(String receiving_clerk) {
		this.receiving_clerk = receiving_clerk;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getReceiving_phone() {
		return receiving_phone;
	}
	public void setReceiving_phone(String receiving_phone) {
		this.receiving_phone = receiving_phone;
	}
	public String getOwner_phone() {
		return owner_phone;
	}
	public void setOwner_phone(String owner_phone) {
		this.owner_phone = owner_phone;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getContact_phone() {
		return contact_phone;
	}
	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public int getCreate_userid() {
		return create_userid;
	}
	public void setCreate_userid(int create_userid) {
		this.create_userid = create_userid;
	}
	public int getUpdate_userid() {
		return update_userid;
	}
	public void setUpdate_userid(int update_userid) {
		this.update_userid = update_userid;
	}
	public String getJob_progress() {
		return job_progress;
	}
	public void setJob_progress(String job_progress) {
		this.job_progress = job_progress;
	}
	public String getGrid() {
		return grid;
	}
	public void setGrid(String grid) {
		this.grid = grid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
