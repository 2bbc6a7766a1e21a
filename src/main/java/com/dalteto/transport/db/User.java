/*
 * Plain data holder for one user, used as the type that CheckLoginResult returns and that
 * Setting.sUser holds for the current login. Each field has a matching getter and setter with no
 * checks, conversions or derived values, so an unset field keeps Java's default of 0 or null.
 */
package com.dalteto.transport.db;

/**
 * 登录用户，同时是数据库users表的一行
 */
public class User {
    private long id; //本地id
    private String userid;
    private String site_id;
    private long createtime; //创建时间
    private String alias; //用户别名
    private String passwd; //登录密码
    private int disable;
    private String site;
    private int type;
    private String contact;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * Returns the raw int as stored, not a boolean, even though the getter is named like a boolean
     * one.
     */
    public int isDisable() {
        return disable;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
