/*
 * Read-only business manager entry holding a user id and a name.
 */
package com.dalteto.transport.http.bean;

/**
 * 业务经理
 */
public class ServiceManager {
    private String userid;
    private String name;

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }
}
