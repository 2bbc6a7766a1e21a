/*
 * Mutable record of ten contract fields, each read and written only through its own getter and
 * setter, with no validation and no derived values. Numeric fields start at zero and strings at
 * null until set, so a getter cannot tell an unset number from an explicit zero.
 */
package com.dalteto.transport.http.bean;

/**
 * N:contractid,userid,contractnum,contracttime,square,term,company,site_id,site,createtime,
 */
public class Contract {

    private int contractid;
    private String userid;
    private String contractnum;
    /**
     * contracttime, term and createtime are longs that default to 0, and nothing in this class
     * assigns them a unit.
     */
    private long contracttime;
    private float square;
    private long term;
    private String company;
    /**
     * site_id is a String here, while DriverInvoice and DriverTask store it as an int, so moving a
     * value between them needs a parse or a toString.
     */
    private String site_id;
    private String site;
    private long createtime;
    public int getContractid() {
        return contractid;
    }

    public void setContractid(int contractid) {
        this.contractid = contractid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getContractnum() {
        return contractnum;
    }

    public void setContractnum(String contractnum) {
        this.contractnum = contractnum;
    }

    public long getContracttime() {
        return contracttime;
    }

    public void setContracttime(long contracttime) {
        this.contracttime = contracttime;
    }

    public float getSquare() {
        return square;
    }

    public void setSquare(float square) {
        this.square = square;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public long getTerm() {
        return term;
    }

    public void setTerm(long term) {
        this.term = term;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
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

}
