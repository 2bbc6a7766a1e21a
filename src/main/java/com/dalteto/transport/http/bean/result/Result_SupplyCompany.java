/*
 * Extends Result with a list of SupplyCompany entries that starts as an empty ArrayList rather
 * than null, though setData can replace it with any list, including null.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.SupplyCompany;

import java.util.ArrayList;
import java.util.List;

public class Result_SupplyCompany extends Result {
	private List<SupplyCompany> data = new ArrayList<SupplyCompany>();

	public List<SupplyCompany> getData() {
		return data;
	}

	public void setData(List<SupplyCompany> data) {
		this.data = data;
	}

}
