/*
 * Wraps a single supply_company string in a mutable bean, and the value stays null until set.
 */
package com.dalteto.transport.http.bean;

public class SupplyCompany {
	
	private String supply_company;

	public String getSupply_company() {
		return supply_company;
	}

	public void setSupply_company(String supply_company) {
		this.supply_company = supply_company;
	}
}
