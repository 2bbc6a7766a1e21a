/*
 * Extends Result with a list of ServiceManager entries that starts as an empty ArrayList rather
 * than null, though setData can replace it with any list, including null.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class Result_ServiceManager extends Result {
	private List<ServiceManager> data = new ArrayList<ServiceManager>();

	public List<ServiceManager> getData() {
		return data;
	}

	public void setData(List<ServiceManager> data) {
		this.data = data;
	}

}
