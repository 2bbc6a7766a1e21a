/*
 * Extends Result with a list of SiteCategory entries that starts as an empty ArrayList rather than
 * null, though setData can replace it with any list or null.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.SiteCategory;

import java.util.ArrayList;
import java.util.List;

public class Result_ProjectType extends Result {
	private List<SiteCategory> data = new ArrayList<SiteCategory>();

	public List<SiteCategory> getData() {
		return data;
	}

	public void setData(List<SiteCategory> data) {
		this.data = data;
	}

}
