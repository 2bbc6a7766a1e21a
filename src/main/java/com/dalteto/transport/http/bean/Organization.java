/*
 * Holds one mutable String, null until setConstruction_organization assigns it, with no validation
 * applied.
 */
package com.dalteto.transport.http.bean;

/**
 * 机构
 */

public class Organization {

    private String construction_organization;

    public String getConstruction_organization() {
        return construction_organization;
    }

    public void setConstruction_organization(String construction_organization) {
        this.construction_organization = construction_organization;
    }
}
