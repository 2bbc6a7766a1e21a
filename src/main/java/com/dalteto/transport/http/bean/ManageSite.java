/*
 * Read-only pair holding a managed site's name and its site id, both as strings.
 */
package com.dalteto.transport.http.bean;

/**
 * 管理的工地
 */
public class ManageSite {
    private String site;
    private String site_id;

    public String getSite() {
        return site;
    }

    public String getSite_id() {
        return site_id;
    }
}
