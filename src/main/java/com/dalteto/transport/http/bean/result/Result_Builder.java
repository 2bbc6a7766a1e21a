/*
 * Extends Result with a list of Builder entries that starts as an empty ArrayList rather than
 * null, though setData can replace it with any list, including null.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Builder;
import com.dalteto.transport.http.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class Result_Builder extends Result {
	private List<Builder> data = new ArrayList<Builder>();

	public List<Builder> getData() {
		return data;
	}

	public void setData(List<Builder> data) {
		this.data = data;
	}

}
