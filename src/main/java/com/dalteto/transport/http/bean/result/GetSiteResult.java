/*
 * Extends Result with two ManageSite arrays, allData and data, each with its own getter and
 * setter. Nothing here relates the two arrays, and both stay null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.ManageSite;
import com.dalteto.transport.http.bean.Result;

public class GetSiteResult extends Result {
	private ManageSite[] allData;

	private ManageSite[] data;

	public ManageSite[] getData() {
		return data;
	}

	public void setData(ManageSite[] data) {
		this.data = data;
	}

	public ManageSite[] getAllData() {
		return allData;
	}

	public void setAllData(ManageSite[] allData) {
		this.allData = allData;
	}
}
