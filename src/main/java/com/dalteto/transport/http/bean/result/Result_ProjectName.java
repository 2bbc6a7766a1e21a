/*
 * Extends Result with a list of ProjectName entries that starts as an empty ArrayList rather than
 * null, though setData can replace it with any list or null.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.ProjectName;
import com.dalteto.transport.http.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class Result_ProjectName extends Result {
	private List<ProjectName> data = new ArrayList<ProjectName>();

	public List<ProjectName> getData() {
		return data;
	}

	public void setData(List<ProjectName> data) {
		this.data = data;
	}

}
